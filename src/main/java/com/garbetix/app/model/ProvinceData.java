/*
 * Holds a list of Province entries in places; the getter returns that same reference.
 */
package com.garbetix.app.model;

import java.util.List;

public class ProvinceData {
	
	public ProvinceData(){
		
	}

	
	private List<Province> places;


	public List<Province> getPlaces() {
		return places;
	}


	public void setPlaces(List<Province> places) {
		this.places = places;
	}
}
