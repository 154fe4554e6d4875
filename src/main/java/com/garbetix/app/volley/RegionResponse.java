/*
 * Binds BasicRespone to RegionData; getData and setData pass the inherited data field through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.RegionData;

public class RegionResponse extends BasicRespone<RegionData> {

	@Override
	public RegionData getData() {
		return data;
	}

	@Override
	public void setData(RegionData data) {
		this.data = data;
	}

	

}
