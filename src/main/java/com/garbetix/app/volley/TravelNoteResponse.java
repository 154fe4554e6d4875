/*
 * Binds BasicRespone to TravelNoteData; getData and setData simply read and write the inherited
 * data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.TravelNoteData;

public class TravelNoteResponse extends BasicRespone<TravelNoteData> {

	@Override
	public TravelNoteData getData() {
		return data;
	}

	@Override
	public void setData(TravelNoteData data) {
		this.data = data;
	}

	

}
