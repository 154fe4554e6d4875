/*
 * Holds the data object of a travel-date list answer: the yue_you list and the int total, which
 * stay null and 0 when the answer leaves a key out.
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Keys yue_you and total.
 */
public class TravelDateListData {
	private List<TravelDate> yue_you;
	private int total;

	public List<TravelDate> getYue_you() {
		return yue_you;
	}

	public void setYue_you(List<TravelDate> yue_you) {
		this.yue_you = yue_you;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
