/*
 * Wraps a single TravelDate held in the field yue_you.
 */
package com.garbetix.app.model;

public class TravelDateData {
	private TravelDate yue_you;

	public TravelDate getYue_you() {
		return yue_you;
	}

	public void setYue_you(TravelDate yue_you) {
		this.yue_you = yue_you;
	}



}
