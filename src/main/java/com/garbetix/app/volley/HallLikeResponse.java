package com.garbetix.app.volley;

import com.garbetix.app.model.UserListData;

/**
 * Typed envelope for like lists; the payload type is UserListData, shared with UserListResponse.
 */
public class HallLikeResponse extends BasicRespone<UserListData> {

	@Override
	public UserListData getData() {
		return data;
	}

	@Override
	public void setData(UserListData data) {
		this.data = data;
	}

	
}
