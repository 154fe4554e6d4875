/*
 * Binds BasicRespone to TravelNoteListData; getData and setData simply read and write the
 * inherited data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.TravelNoteListData;

public class TravelNoteListResponse extends BasicRespone<TravelNoteListData> {

	@Override
	public TravelNoteListData getData() {
		return data;
	}

	@Override
	public void setData(TravelNoteListData data) {
		this.data = data;
	}

	
}
