/*
 * Types the inherited data field as UserPageData through a direct getter and setter.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.UserPageData;

public class UserPageResponse extends BasicResponse<UserPageData> {

	@Override
	public UserPageData getData() {
		return data;
	}

	@Override
	public void setData(UserPageData data) {
		this.data = data;
	}

}
