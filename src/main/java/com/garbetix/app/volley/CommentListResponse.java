/*
 * Overrides the inherited generic data accessors so they read and write CommentListData values
 * directly.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.CommentListData;

public class CommentListResponse extends BasicResponse<CommentListData> {

	@Override
	public CommentListData getData() {
		return data;
	}

	@Override
	public void setData(CommentListData data) {
		this.data = data;
	}

}
