package com.garbetix.app.model;

/**
 * Holds one ShowUser in activity_users, whereas ShowUserListData keeps a list under that name.
 */
public class ShowUserData {

	private ShowUser activity_users;

	public ShowUser getActivity_users() {
		return activity_users;
	}

	public void setActivity_users(ShowUser activity_users) {
		this.activity_users = activity_users;
	}
	
	
}
