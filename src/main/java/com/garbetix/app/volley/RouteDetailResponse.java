/*
 * Binds BasicRespone to RouteDetailData; getData and setData simply read and write the inherited
 * data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.RouteDetailData;

public class RouteDetailResponse extends BasicRespone<RouteDetailData> {

	@Override
	public RouteDetailData getData() {
		return data;
	}

	@Override
	public void setData(RouteDetailData data) {
		this.data = data;
	}
	

}
