/*
 * Hosts a HallNoteFragment in Follow mode. The screen takes no extras.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.frag.HallNoteFragment;

/**
 * Hall posts of the users the signed-in user follows.
 */
public class UserFollowDynamicAct extends BaseSessionAct {

	public static void callMe(Activity act) {
		act.startActivity(new Intent(act, UserFollowDynamicAct.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_container);
		if (savedInstanceState == null) {
			HallNoteFragment fragment = new HallNoteFragment();
			// Only the type is set: unlike the User and Topic modes, no id or topic is passed.
			fragment.setType(HallNoteFragment.HallNoteType.Follow);
			getSupportFragmentManager().beginTransaction().add(R.id.layout_container, fragment, "fragment").commitAllowingStateLoss();
		}
	}
}
