/*
 * Holds a list of TravelDateTheme objects in the field tag, null until set.
 */
package com.garbetix.app.model;

import java.util.ArrayList;

public class TravelDateThemeList {
	private ArrayList<TravelDateTheme> tag;

	public ArrayList<TravelDateTheme> getTag() {
		return tag;
	}

	public void setTag(ArrayList<TravelDateTheme> tag) {
		this.tag = tag;
	}
}
