/*
 * Holds the data object of a note list answer; travelNotes stays null when the key is absent, so
 * an empty answer can arrive as null.
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Key travelNotes.
 */
public class TravelNoteListData {
	private List<TravelNote> travelNotes;

	public List<TravelNote> getTravelNotes() {
		return travelNotes;
	}

	public void setTravelNotes(List<TravelNote> travelNotes) {
		this.travelNotes = travelNotes;
	}

}
