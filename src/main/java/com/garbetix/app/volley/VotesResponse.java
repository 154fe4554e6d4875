/*
 * Binds BasicRespone to VotesData; getData and setData expose the inherited data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.VotesData;

public class VotesResponse extends BasicRespone<VotesData> {

	@Override
	public VotesData getData() {
		return data;
	}

	@Override
	public void setData(VotesData data) {
		this.data = data;
	}
	
}
