/*
 * Reads and writes the inherited data field as UserListData, with no conversion added.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.UserListData;

public class UserListResponse extends BasicResponse<UserListData> {

	@Override
	public UserListData getData() {
		return data;
	}

	@Override
	public void setData(UserListData data) {
		this.data = data;
	}

}
