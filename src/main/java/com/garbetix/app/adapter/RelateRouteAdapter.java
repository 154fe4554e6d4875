/*
 * Passes its route list straight to RouteAdapter and changes nothing about how the rows are shown.
 */
package com.garbetix.app.adapter;

import android.content.Context;

import com.garbetix.app.model.Route;

import java.util.List;

/**
 * Routes related to a sight, shown as RouteAdapter shows them.
 */
public class RelateRouteAdapter extends RouteAdapter {

	public RelateRouteAdapter(Context context, List<Route> routes) {
		super(context, routes);
	}
}
