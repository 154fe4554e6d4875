/*
 * Binds BasicRespone to PhotoListData; getData and setData pass the inherited data field through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.PhotoListData;

public class PhotoListResponse extends BasicRespone<PhotoListData> {

	@Override
	public PhotoListData getData() {
		return data;
	}

	@Override
	public void setData(PhotoListData data) {
		this.data = data;
	}

	

}
