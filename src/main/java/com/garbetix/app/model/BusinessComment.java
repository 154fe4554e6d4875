/*
 * Mutable record of one comment: an int id, the author nickname, the creation time and a text
 * excerpt as strings, an overall int rating with product, decoration and service sub-ratings, two
 * rating image links and a review link. Each field has its own getter and setter with no checks,
 * so ints read 0 and strings null until set.
 */
package com.garbetix.app.model;

public class BusinessComment {
	private int review_id;
	private String user_nickname;
	/**
	 * Kept as a plain String, so nothing here parses or checks the time format.
	 */
	private String created_time;
	private String text_excerpt;
	/**
	 * The ratings are ints with no range check; any value passed to a setter is stored unchanged.
	 */
	private int review_rating;
	/**
	 * Two separate image links, stored side by side with no relation enforced between them.
	 */
	private String rating_img_url;
	private String rating_s_img_url;
	private int product_rating;
	private int decoration_rating;
	private int service_rating;
	/**
	 * A link kept as a String, stored as given.
	 */
	private String review_url;

	public int getReview_id() {
		return review_id;
	}

	public void setReview_id(int review_id) {
		this.review_id = review_id;
	}

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public String getCreated_time() {
		return created_time;
	}

	public void setCreated_time(String created_time) {
		this.created_time = created_time;
	}

	public String getText_excerpt() {
		return text_excerpt;
	}

	public void setText_excerpt(String text_excerpt) {
		this.text_excerpt = text_excerpt;
	}

	public int getReview_rating() {
		return review_rating;
	}

	public void setReview_rating(int review_rating) {
		this.review_rating = review_rating;
	}

	public String getRating_img_url() {
		return rating_img_url;
	}

	public void setRating_img_url(String rating_img_url) {
		this.rating_img_url = rating_img_url;
	}

	public String getRating_s_img_url() {
		return rating_s_img_url;
	}

	public void setRating_s_img_url(String rating_s_img_url) {
		this.rating_s_img_url = rating_s_img_url;
	}

	public int getProduct_rating() {
		return product_rating;
	}

	public void setProduct_rating(int product_rating) {
		this.product_rating = product_rating;
	}

	public int getDecoration_rating() {
		return decoration_rating;
	}

	public void setDecoration_rating(int decoration_rating) {
		this.decoration_rating = decoration_rating;
	}

	public int getService_rating() {
		return service_rating;
	}

	public void setService_rating(int service_rating) {
		this.service_rating = service_rating;
	}

	public String getReview_url() {
		return review_url;
	}

	public void setReview_url(String review_url) {
		this.review_url = review_url;
	}
}
