/*
 * Binds BasicRespone to UserData; getData and setData expose the inherited data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.UserData;

public class UserRespone extends BasicRespone<UserData> {

	@Override
	public UserData getData() {
		return data;
	}

	@Override
	public void setData(UserData data) {
		this.data = data;
	}

 

}
