/*
 * Holds a tag string together with start and end int positions.
 */
package com.garbetix.app.model;

public class TagSpanBean {
	public String tag;
	public int start;
	public int end;
}
