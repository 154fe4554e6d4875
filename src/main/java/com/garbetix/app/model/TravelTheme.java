/*
 * Pairs a theme's display name with the address of the page that shows it; both strings are null
 * until set and are never checked.
 */
package com.garbetix.app.model;

import java.io.Serializable;

/**
 * A travel theme: a name and the web page that shows it.
 */
public class TravelTheme implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
