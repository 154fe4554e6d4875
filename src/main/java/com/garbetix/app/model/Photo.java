/*
 * Persists one photo row with ORMLite: an id and two image URLs. It is also Serializable with a
 * fixed serialVersionUID.
 */
package com.garbetix.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * An uploaded photo: id, full-size and small image URLs.
 */
@DatabaseTable
public class Photo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The long id is the primary key and is not generated, so it must be set before the row is
	 * created.
	 */
	@DatabaseField(id = true, columnName = "id")
	private long id;
	@DatabaseField(columnName = "img")
	private String img;
	@DatabaseField(columnName = "small_img")
	private String small_img;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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
