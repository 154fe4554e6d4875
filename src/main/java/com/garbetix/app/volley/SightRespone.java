/*
 * Binds BasicRespone to SightData; getData and setData expose the inherited data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.SightData;

public class SightRespone extends BasicRespone<SightData> {

	@Override
	public SightData getData() {
		return data;
	}

	@Override
	public void setData(SightData data) {
		this.data = data;
	}

 

}
