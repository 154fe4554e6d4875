/*
 * Fields keep the reply's snake_case keys so setTotal_count and the others receive them; a missing
 * key leaves 0 or a null list.
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * A page of businesses from the business-search API, with the page count and the total count.
 */
public class Businesses {
	private int count;
	private int total_count;
	private List<Business> businesses;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotal_count() {
		return total_count;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}

	public List<Business> getBusinesses() {
		return businesses;
	}

	public void setBusinesses(List<Business> businesses) {
		this.businesses = businesses;
	}

}
