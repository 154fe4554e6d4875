/*
 * Shows each TravelDateTheme's tag in a TextView that rowView supplies for the item_tag_text
 * layout.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.model.TravelDateTheme;

import java.util.List;

/**
 * Travel date themes by tag, as text cells; the item is the TravelDateTheme.
 */
public class TravelDateThemeAdapter extends ItemListAdapter<TravelDateTheme> {

	public TravelDateThemeAdapter(Context context, List<TravelDateTheme> themes) {
		super(context, themes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds only while item_tag_text's root view is a TextView.
		TextView view = (TextView) rowView(convertView, parent, R.layout.item_tag_text);
		view.setText(items.get(position).getTag());
		return view;
	}
}
