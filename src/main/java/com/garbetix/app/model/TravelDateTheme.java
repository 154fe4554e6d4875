/*
 * Holds a single tag string; implementing Serializable lets a theme be written with Java
 * serialization.
 */
package com.garbetix.app.model;

import java.io.Serializable;

/**
 * A travel-date theme (tag).
 */
public class TravelDateTheme implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tag;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

}
