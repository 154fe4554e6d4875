/*
 * Holds one page of SubNote posts with total, the count sent alongside it. total is kept apart
 * from notes.size(), so the two need not match.
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Keys notes and total.
 */
public class HallNoteListData {
	private List<SubNote> notes;
	private int total;

	public List<SubNote> getNotes() {
		return notes;
	}

	public void setNotes(List<SubNote> notes) {
		this.notes = notes;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
