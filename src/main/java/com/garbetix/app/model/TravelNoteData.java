/*
 * Holds one TravelNote in travelNotes, read and written by the accessor pair.
 */
package com.garbetix.app.model;

public class TravelNoteData {
	public TravelNoteData(){
		
	}
	
	private TravelNote travelNotes;

	public TravelNote getTravelNotes() {
		return travelNotes;
	}

	public void setTravelNotes(TravelNote travelNotes) {
		this.travelNotes = travelNotes;
	}
}
