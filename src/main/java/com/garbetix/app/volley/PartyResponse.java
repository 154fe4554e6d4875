/*
 * Binds BasicRespone to PartyData; getData and setData pass the inherited data field through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.PartyData;

public class PartyResponse extends BasicRespone<PartyData> {

	@Override
	public PartyData getData() {
		return data;
	}

	@Override
	public void setData(PartyData data) {
		this.data = data;
	}

	

}
