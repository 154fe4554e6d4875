/*
 * Holds a list of Circle entries in quan; null until set.
 */
package com.garbetix.app.model;

import java.util.ArrayList;

public class CircleListData {
	private ArrayList<Circle> quan;

	public ArrayList<Circle> getQuan() {
		return quan;
	}

	public void setQuan(ArrayList<Circle> quan) {
		this.quan = quan;
	}

}
