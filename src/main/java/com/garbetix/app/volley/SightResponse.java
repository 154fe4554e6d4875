/*
 * Narrows the inherited data field's getter and setter to the SightData type.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.SightData;

public class SightResponse extends BasicResponse<SightData> {

	@Override
	public SightData getData() {
		return data;
	}

	@Override
	public void setData(SightData data) {
		this.data = data;
	}

}
