/*
 * Binds BasicRespone to AvatarData; getData and setData pass the inherited data field through.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.AvatarData;

public class AvatarRespone extends BasicRespone<AvatarData> {

	@Override
	public AvatarData getData() {
		return data;
	}

	@Override
	public void setData(AvatarData data) {
		this.data = data;
	}

}
