/*
 * Three int counters, users, notes and route, each 0 after construction until its setter runs. The
 * setters take any int, negative values included.
 */
package com.garbetix.app.model;

public class SightStatistics {
	
	public SightStatistics(){
		
	}

	private int users;
	private int notes;
	private int route;
	
	public int getNotes() {
		return notes;
	}
	public void setNotes(int notes) {
		this.notes = notes;
	}
	public int getRoute() {
		return route;
	}
	public void setRoute(int route) {
		this.route = route;
	}
	public int getUsers() {
		return users;
	}
	public void setUsers(int users) {
		this.users = users;
	}
}
