/*
 * Binds BasicRespone to TravelDateData; getData and setData simply read and write the inherited
 * data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.TravelDateData;

public class TravelDateResponse extends BasicRespone<TravelDateData> {

	@Override
	public TravelDateData getData() {
		return data;
	}

	@Override
	public void setData(TravelDateData data) {
		this.data = data;
	}

}
