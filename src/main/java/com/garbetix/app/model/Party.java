/*
 * Persists an activity row with ORMLite and passes through Java serialization with a fixed
 * serialVersionUID. Every field is a database column.
 */
package com.garbetix.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An activity (party topic) that posts, chat messages and notices refer to.
 */
@DatabaseTable
public class Party implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * id = true makes the id the primary key. ORMLite does not generate it, so it must be set
	 * before the row is created.
	 */
	@DatabaseField(id = true, columnName = "id")
	private int id;
	@DatabaseField(columnName = "name")
	private String name;
	/**
	 * text and cover_url carry no columnName, so their columns take the field names.
	 */
	@DatabaseField
	private String text;
	@DatabaseField(columnName = "small_img")
	private String small_img;
	@DatabaseField
	private String cover_url;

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

	public String getCover_url() {
		return cover_url;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

}
