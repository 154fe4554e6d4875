/*
 * Types the inherited data field as GroupData through a direct getter and setter.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.GroupData;

public class GroupResponse extends BasicResponse<GroupData> {

	@Override
	public GroupData getData() {
		return data;
	}

	@Override
	public void setData(GroupData data) {
		this.data = data;
	}

}
