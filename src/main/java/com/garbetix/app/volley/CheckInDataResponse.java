/*
 * Narrows the inherited data field's getter and setter to the CheckInData type.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.CheckInData;

public class CheckInDataResponse extends BasicResponse<CheckInData> {

	@Override
	public CheckInData getData() {
		return data;
	}

	@Override
	public void setData(CheckInData data) {
		this.data = data;
	}

}
