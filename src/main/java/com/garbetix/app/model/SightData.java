/*
 * Wraps one Sight under sightseeing, with only a getter and a setter.
 */
package com.garbetix.app.model;

public class SightData {

	private Sight sightseeing;

	public Sight getSightseeing() {
		return sightseeing;
	}

	public void setSightseeing(Sight sightseeing) {
		this.sightseeing = sightseeing;
	}

}
