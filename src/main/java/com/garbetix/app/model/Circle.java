/*
 * Serializable bean for one circle, set from a reply through setters whose snake_case names match
 * its keys. small_img holds an image address as a string, and note_amount and reply_amount are
 * plain int counters that stay 0 when the reply omits them.
 */
package com.garbetix.app.model;

import java.io.Serializable;

/**
 * A circle (topic group) of hall posts.
 */
public class Circle implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String text;
	private String small_img;
	private int note_amount;
	private int reply_amount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSmall_img() {
		return small_img;
	}

	public void setSmall_img(String small_img) {
		this.small_img = small_img;
	}

	public int getNote_amount() {
		return note_amount;
	}

	public void setNote_amount(int note_amount) {
		this.note_amount = note_amount;
	}

	public int getReply_amount() {
		return reply_amount;
	}

	public void setReply_amount(int reply_amount) {
		this.reply_amount = reply_amount;
	}

}
