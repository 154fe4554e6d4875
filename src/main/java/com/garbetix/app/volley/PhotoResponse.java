/*
 * Gives typed PhotoData access to the inherited data field, with no extra logic.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.PhotoData;

public class PhotoResponse extends BasicResponse<PhotoData> {

	@Override
	public PhotoData getData() {
		return data;
	}

	@Override
	public void setData(PhotoData data) {
		this.data = data;
	}

}
