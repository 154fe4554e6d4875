/*
 * Binds item_route rows through bindRow with a route's small image, name and description.
 * routeWays flattens a route's days into one sight list.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garbetix.app.R;
import com.garbetix.app.model.DayPath;
import com.garbetix.app.model.Route;
import com.garbetix.app.model.Sight;

import java.util.ArrayList;
import java.util.List;

/**
 * Route rows: picture, name and description; the item is the Route.
 */
public class RouteAdapter extends ItemListAdapter<Route> {

	public RouteAdapter(Context context, List<Route> routes) {
		super(context, routes);
	}

	/**
	 * The sights of all the days of a route, in order; null when the route has no days.
	 */
	public static List<Sight> routeWays(List<DayPath> dayPaths) {
		// A null list gives null, while an empty list gives an empty list.
		if (dayPaths == null) {
			return null;
		}
		List<Sight> sights = new ArrayList<Sight>();
		for (DayPath day : dayPaths) {
			// Days without sights are skipped and duplicates are kept: days [A, B], [none], [C]
			// give [A, B, C].
			if (day.getSightseeings() != null) {
				sights.addAll(day.getSightseeings());
			}
		}
		return sights;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = rowView(convertView, parent, R.layout.item_route);
		Route route = items.get(position);
		bindRow(row, route.getSmall_img(), route.getName(), route.getDescription());
		return row;
	}
}
