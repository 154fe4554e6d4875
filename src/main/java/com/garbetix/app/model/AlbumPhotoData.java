/*
 * Wraps one album's photo list from a reply; photos stays null when the key is absent.
 */
package com.garbetix.app.model;

import java.util.List;

/**
 * Payload of the {"status","message","data"} envelope: fastjson fills it through the setters.
 * Key photos: the photos of one album.
 */
public class AlbumPhotoData {
	private List<Photo> photos;

	public List<Photo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}

}
