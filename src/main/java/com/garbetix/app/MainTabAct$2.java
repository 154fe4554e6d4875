/*
 * Click handler for the first-run guide overlay: it marks both the "index" and "index_v4.4" guides
 * as seen and hides the overlay, so onCreate inflates neither guide again.
 */
package com.garbetix.app;

import android.view.View;

import com.garbetix.app.preference.GuidePreference;

class MainTabAct$2 implements android.view.View.OnClickListener {
	
	final MainTabAct activity; 

	@Override
	public void onClick(View v) {
		GuidePreference.setPreference(activity, "index", true);
		GuidePreference.setPreference(activity, "index_v4.4", true);
		view.setVisibility(View.GONE);
	}

	MainTabAct$2(MainTabAct activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	private final View view;
}
