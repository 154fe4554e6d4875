/*
 * Groups local photo paths under a folder name, Serializable with a fixed serialVersionUID.
 */
package com.garbetix.app.model;

import java.io.Serializable;
import java.util.List;

/**
 * A folder of local photos: its name and the photo paths (empty at first: ChoosePhotoAct adds to it).
 */
public class StorePhoto implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Starts as an empty ArrayList so callers can add paths without a null check. setPhotos can
	 * replace it, even with null.
	 */
	private List<String> photos = new java.util.ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}

}
