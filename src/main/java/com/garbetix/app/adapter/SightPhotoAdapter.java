/*
 * Each page is a new center-cropped ImageView built in instantiateItem. It is added to the
 * container at full size and returned as the page key. destroyItem removes it again.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garbetix.app.model.Photo;
import com.garbetix.app.util.AsyncImage;

import java.util.List;

/**
 * Pager of a sight's or route's photos, each filling its page.
 */
public class SightPhotoAdapter extends PagerAdapter {

	private Context context;
	private List<Photo> photos;

	public SightPhotoAdapter(Context context, List<Photo> photos) {
		this.context = context;
		this.photos = photos;
	}

	@Override
	public int getCount() {
		// A null photo list gives a pager with no pages.
		return photos != null ? photos.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		AsyncImage.displayUrl(context, photos.get(position).getImg(), view);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view itself, as instantiateItem returned it.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity match works because the key and the page are the same view.
		return view == object;
	}

	/**
	 * Pages are rebuilt on every data change, since the photos may have been replaced.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
