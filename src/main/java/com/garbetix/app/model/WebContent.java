/*
 * Maps one page's name, text, small image and address to rows of table "webContent" through
 * ORMLite; all five fields are stored.
 */
package com.garbetix.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A web page shared in a chat message; table "webContent".
 */
@DatabaseTable(tableName = "webContent")
public class WebContent implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * generatedId lets the database pick the id on insert; it stays 0 until the row is created,
	 * and ORMLite then writes the new id back into this field.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	private int id;
	@DatabaseField(columnName = "name")
	private String name;
	@DatabaseField
	private String text;
	@DatabaseField(columnName = "small_img")
	private String small_img;
	@DatabaseField
	private String url;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
