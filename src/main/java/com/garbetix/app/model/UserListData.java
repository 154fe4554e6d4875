/*
 * Holds a user list and an int total; users is declared as ArrayList, so setUsers accepts only an
 * ArrayList.
 */
package com.garbetix.app.model;

import java.util.ArrayList;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Keys users and total.
 */
public class UserListData {
	private ArrayList<User> users;
	private int total;

	public ArrayList<User> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<User> users) {
		this.users = users;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
