/*
 * Click handler for the overlay shown when only the "index_v4.4" guide is unseen: it sets that
 * flag and hides the overlay view.
 */
package com.garbetix.app;

import android.view.View;

import com.garbetix.app.preference.GuidePreference;

class MainTabAct$3 implements android.view.View.OnClickListener {
	
	final MainTabAct activity;
	
	MainTabAct$3(MainTabAct activity, View view) {
		this.activity = activity;
		this.view = view;
	}
	
	@Override
	public void onClick(View v) {
		GuidePreference.setPreference(activity, "index_v4.4", true);
		view.setVisibility(View.GONE);
		
	}
	
	private final View view;
}
