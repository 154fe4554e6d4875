/*
 * Creates the list fragment in search mode on a fresh start. On the first onResumeFragments it
 * searches the fragment with the tag from the intent, and the searched flag makes that happen once
 * per activity instance.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.frag.TravelDateListFrag;

/**
 * The travel dates of one theme: the travel-date list searched by the theme's tag.
 */
public class TravelDateThemeAct extends BaseSessionAct {

	private TravelDateListFrag fragment = null;
	private boolean searched = false;

	public static void callMe(Activity act, String tag) {
		Intent intent = new Intent(act, TravelDateThemeAct.class);
		intent.putExtra("tag", tag);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_container);
		setTitle(getIntent().getStringExtra("tag"));
		if (savedInstanceState == null) {
			fragment = new TravelDateListFrag();
			// Search mode: the list waits for the keyword given once its fragments are resumed.
			fragment.tryLoadData();
			getSupportFragmentManager().beginTransaction().add(R.id.layout_container, fragment, "fragment").commitAllowingStateLoss();
		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		// The fragment has resumed and skipped its own load while waiting, so this is the only search.
		if (fragment != null && !searched) {
			searched = true;
			fragment.searchByKeyword(getIntent().getStringExtra("tag"));
		}
	}
}
