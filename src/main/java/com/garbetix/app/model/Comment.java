package com.garbetix.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A comment or reply: its author, text, time in seconds and the usernames it mentions.
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String text;
	private long create_time;
	private User user;
	private List<String> at;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public List<String> getAt() {
		return at;
	}

	public void setAt(List<String> at) {
		this.at = at;
	}

}
