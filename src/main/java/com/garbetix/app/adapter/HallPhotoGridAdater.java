/*
 * A plain subclass that hands the context and photo list straight to UserPhotoGridAdapter.
 */
package com.garbetix.app.adapter;

import android.content.Context;

import com.garbetix.app.model.Photo;

import java.util.List;

/**
 * The photos of an album, as UserPhotoGridAdapter shows them.
 */
public class HallPhotoGridAdater extends UserPhotoGridAdapter {

	public HallPhotoGridAdater(Context context, List<Photo> photos) {
		super(context, photos);
	}
}
