/*
 * Holds one picker emoticon, filled through the setters and kept by Java serialization with a
 * fixed serialVersionUID. Nothing here checks that name or path is set, so either may be null.
 */
package com.garbetix.app.model;

import java.io.Serializable;

/**
 * An emoticon of the picker: its name (the text sent) and its asset path.
 */
public class Emoticon implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String path;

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

}
