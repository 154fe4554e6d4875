/*
 * Fixes CircleGridAdapter's third constructor argument to true, so callers pass only a context and
 * the circle list.
 */
package com.garbetix.app.adapter;

import android.content.Context;

import com.garbetix.app.model.Circle;

import java.util.List;

/**
 * The circles at the top of the circle screen, all selectable, shown as CircleGridAdapter shows
 * them.
 */
public class CircleTopGridAdapter extends CircleGridAdapter {

	public CircleTopGridAdapter(Context context, List<Circle> circles) {
		super(context, circles, true);
	}
}
