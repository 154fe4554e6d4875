/*
 * Hosts a HallNoteFragment in User mode for the user id passed in the intent.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.frag.HallNoteFragment;

/**
 * A user's posts in the hall.
 */
public class UserDynamicAct extends BaseSessionAct {

	public static void callMe(Activity act, int userId) {
		Intent intent = new Intent(act, UserDynamicAct.class);
		intent.putExtra("id", userId);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_container);
		// After recreation the restored fragment is used and no new one is added.
		if (savedInstanceState == null) {
			HallNoteFragment fragment = new HallNoteFragment();
			// A missing id extra reads as 0. Type and id are set before the fragment is added.
			fragment.setTypeAndId(HallNoteFragment.HallNoteType.User, getIntent().getIntExtra("id", 0));
			getSupportFragmentManager().beginTransaction().add(R.id.layout_container, fragment, "fragment").commitAllowingStateLoss();
		}
	}
}
