/*
 * Groups three result sets, users, sightseeings and routes, each held in its own wrapper type. Any
 * of them stays null if never set, so readers must check each one before use.
 */
package com.garbetix.app.model;

public class SearchData {

	public SearchData(){
		
	}
	
	private UserListData users;
	private SightListData sightseeings;
	private RouteData routes;
	
	
	
	public RouteData getRoutes() {
		return routes;
	}
	public void setRoutes(RouteData routes) {
		this.routes = routes;
	}
	public SightListData getSightseeings() {
		return sightseeings;
	}
	public void setSightseeings(SightListData sightseeings) {
		this.sightseeings = sightseeings;
	}
	public UserListData getUsers() {
		return users;
	}
	public void setUsers(UserListData users) {
		this.users = users;
	}
}
