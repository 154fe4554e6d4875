/*
 * Wraps a single UserPage object in the field user, null until set.
 */
package com.garbetix.app.model;

public class UserPageData {
	private UserPage user;

	public UserPage getUser() {
		return user;
	}

	public void setUser(UserPage user) {
		this.user = user;
	}
}
