/*
 * Holds one int count, people_number, reading 0 until set.
 */
package com.garbetix.app.model;

public class DynamicCountData {
	private int people_number;

	public int getPeople_number() {
		return people_number;
	}

	public void setPeople_number(int people_number) {
		this.people_number = people_number;
	}
}
