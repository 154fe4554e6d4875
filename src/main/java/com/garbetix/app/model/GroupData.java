/*
 * Wraps the single Group of a response; group stays null until setGroup runs.
 */
package com.garbetix.app.model;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Key group.
 */
public class GroupData {
	private Group group;

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

}
