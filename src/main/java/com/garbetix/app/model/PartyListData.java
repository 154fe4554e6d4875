/*
 * Wraps the Party list of a response under the key activitys; the list stays null until the setter
 * runs.
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Key activitys.
 */
public class PartyListData {
	private List<Party> activitys;

	public List<Party> getActivitys() {
		return activitys;
	}

	public void setActivitys(List<Party> activitys) {
		this.activitys = activitys;
	}

}
