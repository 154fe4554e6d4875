/*
 * Snapshot of the travel-date form, Serializable with a fixed serialVersionUID. Strings start null
 * and numbers 0 until set, and nothing here validates them.
 */
package com.garbetix.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * The unsent form of a travel date, kept in preferences; time in seconds.
 */
public class TravelDateCacheBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String text;
	private String route;
	private String tag;
	/**
	 * days is a plain count, separate from time.
	 */
	private int days;
	private long time;
	/**
	 * pathList stays null until set; nothing here copies it.
	 */
	private List<String> pathList;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getRoute() {
		return route;
	}

	public void setRoute(String route) {
		this.route = route;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public List<String> getPathList() {
		return pathList;
	}

	public void setPathList(List<String> pathList) {
		this.pathList = pathList;
	}

}
