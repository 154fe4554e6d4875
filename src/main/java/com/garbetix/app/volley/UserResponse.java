/*
 * Narrows the inherited data accessors to UserData, storing and returning it unchanged.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.UserData;

public class UserResponse extends BasicResponse<UserData> {

	@Override
	public UserData getData() {
		return data;
	}

	@Override
	public void setData(UserData data) {
		this.data = data;
	}

}
