/*
 * Exposes the inherited data field as CommentData through a plain getter and setter.
 */
package com.garbetix.app.volley;

import com.garbetix.app.model.CommentData;

public class CommentResponse extends BasicResponse<CommentData> {

	@Override
	public CommentData getData() {
		return data;
	}

	@Override
	public void setData(CommentData data) {
		this.data = data;
	}

}
