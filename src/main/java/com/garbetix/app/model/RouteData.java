/*
 * Holds one page of Route entries with total, the count sent alongside it. total need not equal
 * routes.size().
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Keys routes and total.
 */
public class RouteData {
	private List<Route> routes;
	private int total;

	public List<Route> getRoutes() {
		return routes;
	}

	public void setRoutes(List<Route> routes) {
		this.routes = routes;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
