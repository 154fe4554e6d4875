/*
 * Binds BasicRespone to ShowUserData; getData and setData pass the inherited data field through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.ShowUserData;

public class ShowUserResponse extends BasicRespone<ShowUserData> {

	@Override
	public ShowUserData getData() {
		return data;
	}

	@Override
	public void setData(ShowUserData data) {
		this.data = data;
	}

	

}
