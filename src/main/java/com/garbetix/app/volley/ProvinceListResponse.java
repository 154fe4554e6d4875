/*
 * Binds BasicRespone to ProvinceData; getData and setData pass the inherited data field through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.ProvinceData;

public class ProvinceListResponse extends BasicRespone<ProvinceData>{

	@Override
	public ProvinceData getData() {
		return data;
	}

	@Override
	public void setData(ProvinceData data) {
		this.data = data;
	}

	
}
