/*
 * Binds BasicRespone to HallNoteListData; getData and setData simply read and write the inherited
 * data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.HallNoteListData;

public class HallNoteListResponse extends BasicRespone<HallNoteListData> {

	@Override
	public HallNoteListData getData() {
		return data;
	}

	@Override
	public void setData(HallNoteListData data) {
		this.data = data;
	}

 

}
