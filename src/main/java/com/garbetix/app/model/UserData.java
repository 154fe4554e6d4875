/*
 * Holds the one User of a single-user answer; the field stays null when the key is missing.
 */
package com.garbetix.app.model;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Key user.
 */
public class UserData {
	private User user;

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
