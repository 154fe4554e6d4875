/*
 * Wraps the tag name strings of a response; tag stays null until the setter runs.
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Key tag: tag names.
 */
public class TagData {
	private List<String> tag;

	public List<String> getTag() {
		return tag;
	}

	public void setTag(List<String> tag) {
		this.tag = tag;
	}

}
