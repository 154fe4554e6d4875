/*
 * Wraps the Group rooms of a response; groups stays null, not an empty list, until setGroups runs.
 */
package com.garbetix.app.model;

import java.util.ArrayList;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Key groups: the rooms of the user.
 */
public class GroupListData {
	private ArrayList<Group> groups;

	public ArrayList<Group> getGroups() {
		return groups;
	}

	public void setGroups(ArrayList<Group> groups) {
		this.groups = groups;
	}

}
