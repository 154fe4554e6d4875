/*
 * Binds BasicRespone to DynamicListData; getData and setData pass the inherited data field
 * through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.DynamicListData;

public class DynamicListResponse extends BasicRespone<DynamicListData>{

	public DynamicListData getData() {
		return data;
	}

	public void setData(DynamicListData data) {
		this.data = data;
	}
	
	
}
