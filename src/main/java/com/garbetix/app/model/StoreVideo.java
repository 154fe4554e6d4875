/*
 * Describes one local video: name, file path and duration in milliseconds. It is Serializable with
 * a fixed serialVersionUID, and nothing here checks the values.
 */
package com.garbetix.app.model;

import java.io.Serializable;

/**
 * A local video: name, path and duration in milliseconds.
 */
public class StoreVideo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String path;
	private long duration;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

}
