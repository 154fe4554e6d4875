/*
 * Shows a grid of background drawables whose cell views are all built up front in the constructor
 * and kept in views, one per entry of backgrounds. getView returns the stored view for the
 * position and ignores convertView, so each cell keeps its own image and label state. selectItem
 * shows the label of one cell and hides the rest.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.util.AsyncImage;

import java.util.ArrayList;
import java.util.List;

public class UserBgGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Drawable resource ids; must not be null, since getCount reads its length.
	 */
	private int[] backgrounds = null;
	private List<View> views = new ArrayList<View>();

	public UserBgGridAdapter(Context context, int[] backgrounds) {
		this.context = context;
		this.backgrounds = backgrounds;
		buildViews();
	}

	public View getViewAt(int pos) {
		return views.get(pos);
	}

	void buildViews() {
		for (int i = 0; i < getCount(); i++) {
			UserBgGridAdapter$ItemHolder holder = new UserBgGridAdapter$ItemHolder(this);
			View v = LayoutInflater.from(context).inflate(R.layout.item_user_bg, null);
			holder.image = (ImageView)v.findViewById(R.id.iv_photo);
			holder.label = (TextView)v.findViewById(R.id.tv_label);
			v.setTag(holder);

			// getItem boxes the int into an Integer, which is unboxed here.
			int resId = (Integer) getItem(i);
			AsyncImage.displayDrawableFadeIn(context, resId, holder.image);
			views.add(v);
		}
	}

	public void selectItem(int pos) {
		// An out-of-range pos leaves every label as it was. Example: with three cells, pos 1 makes
		// labels 0 and 2 INVISIBLE and label 1 VISIBLE; INVISIBLE still keeps each label's space
		// in the layout.
		if (pos < 0 || pos >= views.size())
			return;
		for (int i = 0; i < views.size(); i++) {
			UserBgGridAdapter$ItemHolder holder = (UserBgGridAdapter$ItemHolder) views.get(i).getTag();
			if (i == pos) {
				holder.label.setVisibility(View.VISIBLE);
			} else {
				holder.label.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public int getCount() {
		return backgrounds.length;
	}

	@Override
	public Object getItem(int position) {
		return backgrounds[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getViewAt(position);
	}

}
