/*
 * Holds one business's reviews alongside the API's additional_info string. The snake_case names
 * match the reply's keys so the setters receive them, and reviews is null when absent.
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * Reviews of one business as the business-search API returns them.
 */
public class BusinessCommentData {
	private String additional_info;
	private List<BusinessComment> reviews;

	public String getAdditional_info() {
		return additional_info;
	}

	public void setAdditional_info(String additional_info) {
		this.additional_info = additional_info;
	}

	public List<BusinessComment> getReviews() {
		return reviews;
	}

	public void setReviews(List<BusinessComment> reviews) {
		this.reviews = reviews;
	}

}
