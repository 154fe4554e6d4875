/*
 * Callback with a single method that receives a Photo list plus an int position.
 */
package com.garbetix.app.inter;

import com.garbetix.app.model.Photo;

import java.util.List;

public interface PhotoItemListener {
	public void onPhotoItemClick(List<Photo> photos, int position);
}
