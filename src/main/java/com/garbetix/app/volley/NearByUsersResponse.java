/*
 * Binds BasicRespone to NearByUsersData; getData and setData simply read and write the inherited
 * data field.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.NearByUsersData;

public class NearByUsersResponse extends BasicRespone<NearByUsersData>{

	@Override
	public NearByUsersData getData() {
		return data;
	}

	@Override
	public void setData(NearByUsersData data) {
		this.data = data;
	}

}
