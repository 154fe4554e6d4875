/*
 * Shows each Photo's small image in a center-cropped SquareImageView built in code, with no layout
 * file. cellView is protected so a subclass can build its cells the same way.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbetix.app.model.Photo;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.widget.SquareImageView;

import java.util.List;

/**
 * Square thumbnails of a user's photos; taps go to the grid's item click listener.
 */
public class UserPhotoGridAdapter extends ItemListAdapter<Photo> {

	public UserPhotoGridAdapter(Context context, List<Photo> photos) {
		super(context, photos);
	}

	protected SquareImageView cellView(View convertView) {
		// Convert views are always SquareImageViews made here, so the cast holds for recycled
		// cells.
		SquareImageView view = (SquareImageView) convertView;
		if (view == null) {
			view = new SquareImageView(context);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SquareImageView view = cellView(convertView);
		// Set on every bind so a reused cell shows this position's photo.
		AsyncImage.displayUrl(context, items.get(position).getSmall_img(), view);
		return view;
	}
}
