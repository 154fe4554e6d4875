/*
 * Wraps the hashtag strings of a response; hashtags stays null, not empty, until the setter runs.
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Key hashtags.
 */
public class StringData {
	private List<String> hashtags;

	public List<String> getHashtags() {
		return hashtags;
	}

	public void setHashtags(List<String> hashtags) {
		this.hashtags = hashtags;
	}

}
