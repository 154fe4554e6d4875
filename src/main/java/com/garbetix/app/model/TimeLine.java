/*
 * One entry of a photo time line: a year and month with city and country. It is Serializable with
 * a fixed serialVersionUID. Nothing here checks the ranges, and year and month start at 0 until
 * set.
 */
package com.garbetix.app.model;

import java.io.Serializable;

/**
 * A year/month/place entry of a user's photo time line.
 */
public class TimeLine implements Serializable {
	private static final long serialVersionUID = 1L;

	private int year;
	private int month;
	private String city;
	private String country;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

}
