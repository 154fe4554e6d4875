/*
 * Hosts a TravelDateThemeListFrag, tagged "fragment", added only when there is no saved state.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.frag.TravelDateThemeListFrag;

/**
 * The travel-date themes; a theme opens TravelDateThemeAct.
 */
public class TravelDateThemeListAct extends BaseSessionAct {

	/**
	 * Starts the screen with no extras.
	 */
	public static void callMe(Activity act) {
		act.startActivity(new Intent(act, TravelDateThemeListAct.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_container);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.layout_container, new TravelDateThemeListFrag(), "fragment").commitAllowingStateLoss();
		}
	}
}
