/*
 * Wraps a single Photo of a response; photo stays null until setPhoto runs.
 */
package com.garbetix.app.model;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Key photo: the uploaded photo.
 */
public class PhotoData {
	private Photo photo;

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

}
