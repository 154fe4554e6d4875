/*
 * Holds one page of Sight entries under sightseeings with total, the count sent alongside it.
 * total need not equal sightseeings.size().
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Keys sightseeings and total.
 */
public class SightListData {
	private List<Sight> sightseeings;
	private int total;

	public List<Sight> getSightseeings() {
		return sightseeings;
	}

	public void setSightseeings(List<Sight> sightseeings) {
		this.sightseeings = sightseeings;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
