/*
 * Binds BasicRespone to TravelThemeListData, so getData and setData read and write the inherited
 * data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.TravelThemeListData;

public class TravelThemeListResponse extends BasicRespone<TravelThemeListData> {

	@Override
	public TravelThemeListData getData() {
		return data;
	}

	@Override
	public void setData(TravelThemeListData data) {
		this.data = data;
	}

	

}
