/*
 * Binds BasicRespone to PartyListData; getData and setData pass the inherited data field through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.PartyListData;

public class PartyListResponse extends BasicRespone<PartyListData> {

	@Override
	public PartyListData getData() {
		return data;
	}

	@Override
	public void setData(PartyListData data) {
		this.data = data;
	}

  

}
