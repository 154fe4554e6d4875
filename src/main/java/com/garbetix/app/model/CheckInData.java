/*
 * Each value counts seconds, so multiply by 1000 before passing it to anything that takes
 * milliseconds. The list is null when absent.
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Key time: the check-in times in seconds.
 */
public class CheckInData {
	private List<Long> time;

	public List<Long> getTime() {
		return time;
	}

	public void setTime(List<Long> time) {
		this.time = time;
	}

}
