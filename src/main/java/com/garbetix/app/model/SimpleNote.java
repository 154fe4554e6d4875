/*
 * Persists the short form of a travel note with ORMLite in the simplenote table. fromTravelNote
 * builds one from a full TravelNote by copying five fields. It is Serializable with a fixed
 * serialVersionUID.
 */
package com.garbetix.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The short form of a travel note that chat messages and notices carry; table "simplenote".
 */
@DatabaseTable(tableName = "simplenote")
public class SimpleNote implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The long id is the primary key and is not generated, so one note id maps to one row.
	 */
	@DatabaseField(id = true, columnName = "id")
	private long id;
	@DatabaseField(columnName = "name")
	private String name;
	@DatabaseField(columnName = "intro")
	private String intro;
	@DatabaseField(columnName = "img")
	private String img;
	@DatabaseField(columnName = "small_img")
	private String small_img;

	/**
	 * Copies id, name, intro, img and small_img from note and nothing else. A null note throws
	 * NullPointerException. The strings are shared with note, not duplicated.
	 */
	public static SimpleNote fromTravelNote(TravelNote note) {
		SimpleNote simpleNote = new SimpleNote();
		simpleNote.id = note.getId();
		simpleNote.name = note.getName();
		simpleNote.intro = note.getIntro();
		simpleNote.img = note.getImg();
		simpleNote.small_img = note.getSmall_img();
		return simpleNote;
	}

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

}
