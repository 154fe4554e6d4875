/*
 * Narrows the inherited data field's getter and setter to ExpandMediaData, storing and returning
 * it unchanged.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.ExpandMediaData;

public class ExpandMediaResponse extends BasicResponse<ExpandMediaData> {

	@Override
	public ExpandMediaData getData() {
		return data;
	}

	@Override
	public void setData(ExpandMediaData data) {
		this.data = data;
	}

}
