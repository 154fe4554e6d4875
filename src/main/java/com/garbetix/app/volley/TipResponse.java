/*
 * Binds BasicRespone to TipData; getData and setData expose the inherited data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.TipData;

public class TipResponse extends BasicRespone<TipData> {

	@Override
	public TipData getData() {
		return data;
	}

	@Override
	public void setData(TipData data) {
		this.data = data;
	}

	

}
