/*
 * Overrides the inherited data accessors to take and return GroupListData without any added logic.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.GroupListData;

public class GroupListResponse extends BasicResponse<GroupListData> {

	@Override
	public GroupListData getData() {
		return data;
	}

	@Override
	public void setData(GroupListData data) {
		this.data = data;
	}

}
