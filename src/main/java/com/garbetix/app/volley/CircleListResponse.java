/*
 * Binds BasicRespone to CircleListData; getData and setData pass the inherited data field through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.CircleListData;

public class CircleListResponse extends BasicRespone<CircleListData> {

	public CircleListData getData() {
		return data;
	}

	public void setData(CircleListData data) {
		this.data = data;
	}
	
}
