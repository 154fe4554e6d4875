/*
 * Serializable bean for one day of a route, so a route with its days can be serialized in one
 * piece. sightseeings is null when a day's reply omits it, and every Sight in it must be
 * serializable too.
 */
package com.garbetix.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * One day of a route: the day number, its text and the sights visited.
 */
public class DayPath implements Serializable {
	private static final long serialVersionUID = 1L;

	private int day;
	private String text;
	private List<Sight> sightseeings;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public List<Sight> getSightseeings() {
		return sightseeings;
	}

	public void setSightseeings(List<Sight> sightseeings) {
		this.sightseeings = sightseeings;
	}

}
