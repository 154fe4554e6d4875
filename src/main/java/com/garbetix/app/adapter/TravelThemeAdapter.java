/*
 * Binds each TravelTheme's name into the platform's simple_list_item_1 layout, which rowView
 * supplies.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbetix.app.model.TravelTheme;

import java.util.List;

/**
 * Travel themes by name, one line each; the item is the TravelTheme.
 */
public class TravelThemeAdapter extends ItemListAdapter<TravelTheme> {

	public TravelThemeAdapter(Context context, List<TravelTheme> themes) {
		super(context, themes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// simple_list_item_1's root is a TextView, so the cast holds.
		TextView view = (TextView) rowView(convertView, parent, android.R.layout.simple_list_item_1);
		view.setText(items.get(position).getName());
		return view;
	}
}
