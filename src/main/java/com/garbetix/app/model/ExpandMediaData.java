/*
 * Wraps one ExpandMedia in the note field with plain accessors.
 */
package com.garbetix.app.model;

public class ExpandMediaData {
	private ExpandMedia note;

	public ExpandMedia getNote() {
		return note;
	}

	public void setNote(ExpandMedia note) {
		this.note = note;
	}

}
