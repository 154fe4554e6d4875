/*
 * Reuses or inflates an item_sight row and fills it through bindRow with the sight's small image,
 * name and sketch description.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbetix.app.R;
import com.garbetix.app.model.Sight;

import java.util.List;

/**
 * Sight rows: thumbnail, name and short description; the item is the Sight.
 */
public class RelateSightAdapter extends ItemListAdapter<Sight> {

	public RelateSightAdapter(Context context, List<Sight> sights) {
		super(context, sights);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = rowView(convertView, parent, R.layout.item_sight);
		Sight sight = items.get(position);
		// SightAdapter inherits this binding unchanged.
		bindRow(row, sight.getSmall_img(), sight.getName(), sight.getSketch_desc());
		return row;
	}
}
