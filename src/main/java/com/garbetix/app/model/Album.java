package com.garbetix.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A photo album of a user; PersonAlbumAct lists its photos by id.
 */
public class Album implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/** Up to four of its photos, the cover of its row. */
	private List<Photo> photos;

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

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

}
