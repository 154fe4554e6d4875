/*
 * Serializable bean for one business result, filled field by field through its setters. Fields and
 * accessors keep the API's snake_case names so that each setter, such as setBusiness_id, matches
 * its JSON key; renaming one would leave that value at its default.
 */
package com.garbetix.app.model;

import java.io.Serializable;

/**
 * A nearby business as the business-search API returns it (keys as the API names them).
 */
public class Business implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Numbers missing from a reply stay 0 and strings stay null.
	 */
	private int business_id;
	private String name;
	private String address;
	private String telephone;
	/**
	 * Price is a whole int while the rating is a float, so a fractional rating keeps its fraction.
	 */
	private int avg_price;
	private float avg_rating;
	private String business_url;
	private int distance;
	/**
	 * Coordinates are doubles so the full precision of the reply survives.
	 */
	private double latitude;
	private double longitude;
	private String photo_url;
	private String s_photo_url;
	private String rating_s_img_url;

	public int getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(int business_id) {
		this.business_id = business_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public int getAvg_price() {
		return avg_price;
	}

	public void setAvg_price(int avg_price) {
		this.avg_price = avg_price;
	}

	public float getAvg_rating() {
		return avg_rating;
	}

	public void setAvg_rating(float avg_rating) {
		this.avg_rating = avg_rating;
	}

	public String getBusiness_url() {
		return business_url;
	}

	public void setBusiness_url(String business_url) {
		this.business_url = business_url;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getS_photo_url() {
		return s_photo_url;
	}

	public void setS_photo_url(String s_photo_url) {
		this.s_photo_url = s_photo_url;
	}

	public String getRating_s_img_url() {
		return rating_s_img_url;
	}

	public void setRating_s_img_url(String rating_s_img_url) {
		this.rating_s_img_url = rating_s_img_url;
	}

}
