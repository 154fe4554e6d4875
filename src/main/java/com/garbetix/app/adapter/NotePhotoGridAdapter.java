/*
 * Each cell is a square, center-cropped image view loaded from the post's thumbnail URL.
 * thumbnailOf is shared with NotePhotoRecyclerAdapter, so both show the same picture for a post.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbetix.app.model.NotePhoto;
import com.garbetix.app.model.Photo;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.widget.SquareImageView;

import java.util.List;

/**
 * Square thumbnails of a user's posts: a post shows its first photo, or its video frame when it
 * has no photo. The item is the NotePhoto.
 */
public class NotePhotoGridAdapter extends ItemListAdapter<NotePhoto> {


	public NotePhotoGridAdapter(Context context, List<NotePhoto> notes) {
		super(context, notes);
	}

	/**
	 * The thumbnail URL of a post, or null when it has neither photo nor video frame.
	 */
	static String thumbnailOf(NotePhoto note) {
		List<Photo> photos = note.getPhotos();
		if (photos != null && !photos.isEmpty()) {
			// The first photo is used; a post with three photos shows the small image of photo 0.
			return photos.get(0).getSmall_img();
		}
		// An empty photo list falls through to the video frame just as a null list does.
		return note.getVideo_img();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this getView is the only creator of the views this grid hands
		// back.
		SquareImageView imageView = (SquareImageView) convertView;
		if (imageView == null) {
			imageView = new SquareImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		AsyncImage.displayUrl(context, thumbnailOf(items.get(position)), imageView);
		return imageView;
	}
}
