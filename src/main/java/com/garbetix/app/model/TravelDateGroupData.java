/*
 * Pairs one TravelDate, in field yue_you, with one Group; both are null until their setters run.
 */
package com.garbetix.app.model;

public class TravelDateGroupData {
	private TravelDate yue_you;
	private Group group;

	public Group getGroup() {
		return group;
	}

	public TravelDate getYue_you() {
		return yue_you;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	public void setYue_you(TravelDate yue_you) {
		this.yue_you = yue_you;
	}
}
