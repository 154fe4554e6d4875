/*
 * Persists a route row with ORMLite in the route table. Every column is named explicitly, and it
 * is Serializable with a fixed serialVersionUID.
 */
package com.garbetix.app.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A route (travel guide) that chat messages can carry; table "route".
 */
@DatabaseTable(tableName = "route")
public class Route implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The id is the primary key and is not generated, so the same route id always maps to one row.
	 */
	@DatabaseField(id = true, columnName = "id")
	private int id;
	@DatabaseField(columnName = "name")
	private String name;
	@DatabaseField(columnName = "img")
	private String img;
	@DatabaseField(columnName = "small_img")
	private String small_img;
	@DatabaseField(columnName = "description")
	private String description;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
