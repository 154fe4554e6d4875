/*
 * Binds BasicRespone to DynamicData; getData and setData pass the inherited data field through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.DynamicData;

public class DynamicResponse extends BasicRespone<DynamicData> {

	@Override
	public DynamicData getData() {
		return data;
	}

	@Override
	public void setData(DynamicData data) {
		this.data = data;
	}

}
