/*
 * Binds BasicRespone to RouteData; getData and setData pass the inherited data field through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.RouteData;

public class RouteResponse extends BasicRespone<RouteData> {

	@Override
	public RouteData getData() {
		
		return data;
	}

	@Override
	public void setData(RouteData data) {
		this.data = data;
	}

	

}
