/*
 * Wraps a Photo list of a response; photos stays null, not empty, until setPhotos runs.
 */
package com.garbetix.app.model;

import java.util.ArrayList;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Key photos.
 */
public class PhotoListData {
	private ArrayList<Photo> photos;

	public ArrayList<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<Photo> photos) {
		this.photos = photos;
	}

}
