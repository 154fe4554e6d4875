/*
 * Exposes the inherited data field as an UploadToken through a plain getter and setter.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.UploadToken;

public class TokenResponse extends BasicResponse<UploadToken> {

	@Override
	public UploadToken getData() {
		return data;
	}

	@Override
	public void setData(UploadToken data) {
		this.data = data;
	}

}
