/*
 * Binds BasicRespone to FriendListData; getData and setData pass the inherited data field through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.FriendListData;

public class FriendListResponse extends BasicRespone<FriendListData> {

	public FriendListData getData() {
		return data;
	}

	public void setData(FriendListData data) {
		this.data = data;
	}
	
}
