/*
 * Adds one cell after the inherited photo cells. Positions below the inherited count go to
 * UserPhotoGridAdapter; the last one draws the add icon and has a null item.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbetix.app.R;
import com.garbetix.app.model.Photo;
import com.garbetix.app.widget.SquareImageView;

import java.util.List;

/**
 * The owner's own photos with an extra "add photo" cell after them.
 */
public class PersonPhotoGridAdapter extends UserPhotoGridAdapter {

	public PersonPhotoGridAdapter(Context context, List<Photo> photos) {
		super(context, photos);
	}

	/**
	 * True for the "add photo" cell, which has no photo behind it.
	 */
	public boolean isFakeClicked(int position) {
		// super.getCount is the photo count, so with 4 photos, positions 0 to 3 are photos and 4
		// is the add cell.
		return position == super.getCount();
	}

	@Override
	public int getCount() {
		return super.getCount() + 1;
	}

	@Override
	public Object getItem(int position) {
		return isFakeClicked(position) ? null : super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isFakeClicked(position)) {
			SquareImageView view = cellView(convertView);
			view.setImageResource(R.drawable.ic_add_photo);
			return view;
		}
		return super.getView(position, convertView, parent);
	}
}
