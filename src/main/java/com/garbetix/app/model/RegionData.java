/*
 * Wraps one Sight in the field sightseeing, read and written through an accessor pair.
 */
package com.garbetix.app.model;

public class RegionData {
	
	public RegionData(){
		
	}
	
	private Sight sightseeing;

	public Sight getSightseeing() {
		return sightseeing;
	}

	public void setSightseeing(Sight sightseeing) {
		this.sightseeing = sightseeing;
	}

}
