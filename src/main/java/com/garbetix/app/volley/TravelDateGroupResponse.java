/*
 * Overrides the inherited generic data accessors so that they read and write TravelDateGroupData
 * directly, without checks.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.TravelDateGroupData;

public class TravelDateGroupResponse extends BasicResponse<TravelDateGroupData> {

	@Override
	public TravelDateGroupData getData() {
		return data;
	}

	@Override
	public void setData(TravelDateGroupData data) {
		this.data = data;
	}

}
