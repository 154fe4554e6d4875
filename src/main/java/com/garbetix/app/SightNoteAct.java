/*
 * Hosts a TravelNoteListFragV2 in Sight mode for the sight id from the intent, with the sight's
 * name as the screen title.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.frag.TravelNoteListFragV2;

/**
 * The travel notes about a sight.
 */
public class SightNoteAct extends BaseSessionAct {

	/**
	 * onCreate reads both extras back under the same keys, "id" and "name".
	 */
	public static void callMe(Activity act, int sightId, String name) {
		Intent intent = new Intent(act, SightNoteAct.class);
		intent.putExtra("id", sightId);
		intent.putExtra("name", name);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_container);
		setTitle(getIntent().getStringExtra("name"));
		if (savedInstanceState == null) {
			TravelNoteListFragV2 fragment = new TravelNoteListFragV2();
			// A missing id extra reads as 0. The type and id are set before the fragment is added.
			fragment.setTypeAndId(TravelNoteListFragV2.V2Type.Sight, getIntent().getIntExtra("id", 0));
			getSupportFragmentManager().beginTransaction().add(R.id.layout_container, fragment, "fragment").commitAllowingStateLoss();
		}
	}
}
