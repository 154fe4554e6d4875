/*
 * Binds BasicRespone to SubNoteData; getData and setData pass the inherited data field through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.SubNoteData;

public class SubNoteResponse extends BasicRespone<SubNoteData> {

	@Override
	public SubNoteData getData() {
		return data;
	}

	@Override
	public void setData(SubNoteData data) {
		this.data = data;
	}
	
}
