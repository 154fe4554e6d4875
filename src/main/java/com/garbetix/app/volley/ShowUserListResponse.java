/*
 * Binds BasicRespone to ShowUserListData; getData and setData simply read and write the inherited
 * data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.ShowUserListData;

public class ShowUserListResponse extends BasicRespone<ShowUserListData> {

	@Override
	public ShowUserListData getData() {
		return data;
	}

	@Override
	public void setData(ShowUserListData data) {
		this.data = data;
	}

	
}
