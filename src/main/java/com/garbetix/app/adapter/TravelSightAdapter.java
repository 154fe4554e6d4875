/*
 * Passes context and sights straight to RelateSightAdapter and adds no behaviour of its own.
 */
package com.garbetix.app.adapter;

import android.content.Context;

import com.garbetix.app.model.Sight;

import java.util.List;

/**
 * Sight rows, as RelateSightAdapter shows them.
 */
public class TravelSightAdapter extends RelateSightAdapter {

	public TravelSightAdapter(Context context, List<Sight> sights) {
		super(context, sights);
	}
}
