/*
 * Binds BasicRespone to TravelDateListData, so getData and setData read and write the inherited
 * data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.TravelDateListData;

public class TravelDateListResponse extends BasicRespone<TravelDateListData> {

	@Override
	public TravelDateListData getData() {
		return data;
	}

	@Override
	public void setData(TravelDateListData data) {
		this.data = data;
	}

	

}
