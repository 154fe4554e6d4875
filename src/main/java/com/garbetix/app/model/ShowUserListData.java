package com.garbetix.app.model;

import java.util.List;

/**
 * Holds a List of ShowUser in activity_users; ShowUserData uses the same field name for a single
 * entry.
 */
public class ShowUserListData {

	private List<ShowUser> activity_users;

	public List<ShowUser> getActivity_users() {
		return activity_users;
	}

	public void setActivity_users(List<ShowUser> activity_users) {
		this.activity_users = activity_users;
	}
	
	
}
