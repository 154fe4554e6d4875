/*
 * Binds BasicRespone to HallCommentListData, so getData and setData read and write the inherited
 * data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.HallCommentListData;

public class HallCommentListResponse extends BasicRespone<HallCommentListData> {

	@Override
	public HallCommentListData getData() {
		return data;
	}

	@Override
	public void setData(HallCommentListData data) {
		this.data = data;
	}

}
