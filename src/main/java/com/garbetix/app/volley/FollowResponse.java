/*
 * Reads and writes the inherited data field as FollowData, with no conversion or checks.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.FollowData;

public class FollowResponse extends BasicResponse<FollowData> {

	@Override
	public FollowData getData() {
		return data;
	}

	@Override
	public void setData(FollowData data) {
		this.data = data;
	}

}
