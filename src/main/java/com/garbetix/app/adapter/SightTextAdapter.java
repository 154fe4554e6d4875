/*
 * Inflates or reuses an item_tag_text row and sets the sight's name as its text.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.Sight;

import java.util.List;

/**
 * Sight names only, as text cells; the item is the Sight.
 */
public class SightTextAdapter extends ItemListAdapter<Sight> {

	public SightTextAdapter(Context context, List<Sight> sights) {
		super(context, sights);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires the root view of item_tag_text to be a TextView; no holder is needed,
		// since the row is the text view.
		TextView view = (TextView) rowView(convertView, parent, R.layout.item_tag_text);
		view.setText(items.get(position).getName());
		return view;
	}
}
