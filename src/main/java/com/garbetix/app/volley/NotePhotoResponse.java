/*
 * Overrides the inherited data accessors so they store and return NotePhotoListData values as
 * given.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.NotePhotoListData;

public class NotePhotoResponse extends BasicResponse<NotePhotoListData> {

	@Override
	public NotePhotoListData getData() {
		return data;
	}

	@Override
	public void setData(NotePhotoListData data) {
		this.data = data;
	}

}
