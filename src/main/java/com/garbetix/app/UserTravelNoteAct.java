/*
 * Hosts a TravelNoteListFragV2 in User mode for the user id from the intent. SightNoteAct uses the
 * same fragment in Sight mode.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.frag.TravelNoteListFragV2;

/**
 * A user's travel notes.
 */
public class UserTravelNoteAct extends BaseSessionAct {

	public static void callMe(Activity act, int userId) {
		Intent intent = new Intent(act, UserTravelNoteAct.class);
		intent.putExtra("id", userId);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_container);
		if (savedInstanceState == null) {
			TravelNoteListFragV2 fragment = new TravelNoteListFragV2();
			// A missing id extra reads as 0.
			fragment.setTypeAndId(TravelNoteListFragV2.V2Type.User, getIntent().getIntExtra("id", 0));
			getSupportFragmentManager().beginTransaction().add(R.id.layout_container, fragment, "fragment").commitAllowingStateLoss();
		}
	}
}
