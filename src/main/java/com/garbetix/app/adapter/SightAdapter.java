/*
 * Adds nothing to RelateSightAdapter; the constructor hands the sight list straight up.
 */
package com.garbetix.app.adapter;

import android.content.Context;

import com.garbetix.app.model.Sight;

import java.util.List;

/**
 * Sight rows, as RelateSightAdapter shows them.
 */
public class SightAdapter extends RelateSightAdapter {

	public SightAdapter(Context context, List<Sight> sights) {
		super(context, sights);
	}
}
