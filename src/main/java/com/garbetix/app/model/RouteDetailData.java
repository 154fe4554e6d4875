/*
 * Carries one RouteDetail in route; null until setRoute is called.
 */
package com.garbetix.app.model;

public class RouteDetailData {
	public RouteDetailData(){
		
	}
	
	private RouteDetail route;

	public RouteDetail getRoute() {
		return route;
	}

	public void setRoute(RouteDetail route) {
		this.route = route;
	}
}
