/*
 * Holds one travel note as plain data: name, intro, two image paths, a creation time, its SubNote
 * list, one TravelNoteTag, the author as a User and the collected flag. Because it is
 * Serializable, a whole note can be written in one go together with its sub-notes, tag and author.
 */
package com.garbetix.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A travel note: its sub-notes, cover, tag, author and whether the user collected it.
 */
public class TravelNote implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String intro;
	private String img;
	private String small_img;
	private long create_time;
	/**
	 * Stays null until set, so readers must handle a note that has no sub-note list.
	 */
	private List<SubNote> notes;
	/**
	 * A single TravelNoteTag object, not a list.
	 */
	private TravelNoteTag tags;
	private User user;
	private boolean collected;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getSmall_img() {
		return small_img;
	}

	public void setSmall_img(String small_img) {
		this.small_img = small_img;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public List<SubNote> getNotes() {
		return notes;
	}

	public void setNotes(List<SubNote> notes) {
		this.notes = notes;
	}

	public TravelNoteTag getTags() {
		return tags;
	}

	public void setTags(TravelNoteTag tags) {
		this.tags = tags;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	/**
	 * Reads false when it was never set.
	 */
	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

}
