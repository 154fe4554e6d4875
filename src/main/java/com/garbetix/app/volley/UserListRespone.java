/*
 * Binds BasicRespone to UserListData; getData and setData pass the inherited data field through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.UserListData;

public class UserListRespone extends BasicRespone<UserListData> {

	@Override
	public UserListData getData() {
		return data;
	}

	@Override
	public void setData(UserListData data) {
		this.data = data;
	}

 

}
