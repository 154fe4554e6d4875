/*
 * Starts with an empty list and binds each stop's name into an item_route_line_pot row. It passes
 * no image and no second text to bindRow.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbetix.app.R;
import com.garbetix.app.model.Sight;

import java.util.ArrayList;

/**
 * The stops of a route, in order, as named dots on the route line; the list comes through
 * setList.
 */
public class RouteLinePotAdapter extends ItemListAdapter<Sight> {

	public RouteLinePotAdapter(Context context) {
		// Starting with an empty list keeps items non-null before setList is first called.
		super(context, new ArrayList<Sight>());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = rowView(convertView, parent, R.layout.item_route_line_pot);
		bindRow(row, null, items.get(position).getName(), null);
		return row;
	}
}
