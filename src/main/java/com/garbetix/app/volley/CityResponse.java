/*
 * Gives the inherited data field typed access as CityData, with no extra logic.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.CityData;

public class CityResponse extends BasicResponse<CityData> {

	@Override
	public CityData getData() {
		return data;
	}

	@Override
	public void setData(CityData data) {
		this.data = data;
	}

}
