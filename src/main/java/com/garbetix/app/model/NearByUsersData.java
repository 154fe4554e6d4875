/*
 * Holds one page of nearby User entries with total, the count sent alongside it. total need not
 * equal users.size().
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Keys users and total.
 */
public class NearByUsersData {
	private List<User> users;
	private int total;

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
