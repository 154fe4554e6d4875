/*
 * Records one emoticon name and the start and end offsets where it was found in a text. Nothing
 * here checks that start is not greater than end.
 */
package com.garbetix.app.model;

import java.io.Serializable;

/**
 * An emoticon name found in a text, with its start and end offsets.
 */
public class SimpleEmoticon implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private int start;
	private int end;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

}
