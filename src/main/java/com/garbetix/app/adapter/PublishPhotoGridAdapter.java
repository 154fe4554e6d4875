/*
 * Each cell is a square, center-cropped image view built in code and reused when offered. It is
 * loaded from a File made from the path at that position.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.widget.SquareImageView;

import java.io.File;
import java.util.List;

/**
 * Square previews of the local photo files picked for a post; the item is the file path.
 */
public class PublishPhotoGridAdapter extends ItemListAdapter<String> {

	public PublishPhotoGridAdapter(Context context, List<String> paths) {
		super(context, paths);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because only this method creates the cells it is handed back.
		SquareImageView view = (SquareImageView) convertView;
		if (view == null) {
			view = new SquareImageView(context);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		AsyncImage.displayFile(context, new File(items.get(position)), view);
		return view;
	}
}
