/*
 * Binds BasicRespone to SightListData; getData and setData expose the inherited data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.SightListData;

public class SightListResponse extends BasicRespone<SightListData>{

	public SightListData getData() {
		return data;
	}

	public void setData(SightListData data) {
		this.data = data;
	}
}
