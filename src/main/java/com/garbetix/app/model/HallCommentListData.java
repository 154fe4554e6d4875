/*
 * Holds one page of Comment replies with total, the count sent alongside it. total is kept apart
 * from replies.size(), so the two need not match.
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Keys replies and total.
 */
public class HallCommentListData {
	private List<Comment> replies;
	private int total;

	public List<Comment> getReplies() {
		return replies;
	}

	public void setReplies(List<Comment> replies) {
		this.replies = replies;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
