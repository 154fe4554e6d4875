/*
 * Binds each tag string to a TextView inflated from item_tag_text. It reuses the convert view when
 * the list passes one back.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbetix.app.R;

import java.util.List;

/**
 * Tag names as text cells of a grid; the item is the tag string.
 */
public class TagTextAdapter extends ItemListAdapter<String> {


	public TagTextAdapter(Context context, List<String> tags) {
		super(context, tags);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Convert views come from this method's own inflation, so the cast to TextView holds.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_tag_text, parent, false);
		}
		view.setText(items.get(position));
		return view;
	}
}
