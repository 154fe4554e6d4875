/*
 * Shows photos as square, center-cropped grid cells. Each thumbnail is loaded from the photo's
 * small image URL, fading in and resized to a third of the screen width. A tap hands the whole
 * photo list and the tapped position to the PhotoItemListener.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garbetix.app.inter.PhotoItemListener;
import com.garbetix.app.model.Photo;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.widget.SquareImageView;

import java.util.List;

public class DatePhotoGridAdapter extends BaseAdapter {

	private Context context = null;
	List<Photo> photos;
	PhotoItemListener listener = null;
	
	private int itemSize = 0;
	
	public DatePhotoGridAdapter(Context context, List<Photo> photos, PhotoItemListener listener){
		this.context = context;
		this.photos = photos;
		this.listener = listener;
		
		// For example, a 1080-pixel-wide screen gives 360-pixel requests in both directions.
		itemSize = context.getResources().getDisplayMetrics().widthPixels / 3;
	}
	
	@Override
	public int getCount() {
		return photos != null ? photos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SquareImageView imageView = null;
		
		if(view == null){
			imageView = new SquareImageView(context);
			// Scale type is set only when the view is created; recycled cells keep it.
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view = imageView;
		} else {
			imageView = (SquareImageView) view;
		}
		
		Photo photo = (Photo) getItem(position);
		String imageUrl = photo.getSmall_img();
		AsyncImage.displayUrlFadeResized(context, imageUrl, imageView, itemSize, itemSize);
		
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					// The full list is passed, not just one photo, so the listener can work with
					// neighbours of the tapped item.
					listener.onPhotoItemClick(photos, position);
				}
			}
		});
		
		return view;
	}

}
