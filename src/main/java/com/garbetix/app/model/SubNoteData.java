/*
 * Serializable holder for one SubNote, accessed through a getter and setter.
 */
package com.garbetix.app.model;

import java.io.Serializable;

public class SubNoteData implements Serializable{

	/**
	 * An explicit version id, so serialized forms do not depend on a compiler-derived one.
	 */
	private static final long serialVersionUID = 3340201327431762149L;
	private SubNote note;

	public SubNote getNote() {
		return note;
	}

	public void setNote(SubNote note) {
		this.note = note;
	}
}
