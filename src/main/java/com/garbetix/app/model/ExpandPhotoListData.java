/*
 * Holds a list of ExpandMedia under notes with separate size and total ints that are set
 * independently of the list's length.
 */
package com.garbetix.app.model;

import java.util.List;

public class ExpandPhotoListData {
	private List<ExpandMedia> notes;
	private int size;
	private int total;

	public List<ExpandMedia> getNotes() {
		return notes;
	}

	public int getSize() {
		return size;
	}

	public int getTotal() {
		return total;
	}

	public void setNotes(List<ExpandMedia> notes) {
		this.notes = notes;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
