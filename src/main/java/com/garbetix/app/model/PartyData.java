/*
 * Holds a single Party in the field activity; null until set.
 */
package com.garbetix.app.model;

public class PartyData {

	public PartyData(){
		
	}
	
	private Party activity;

	public Party getActivity() {
		return activity;
	}

	public void setActivity(Party activity) {
		this.activity = activity;
	}
}
