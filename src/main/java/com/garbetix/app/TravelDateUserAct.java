/*
 * Hosts a UserListFragment that is given the group's jid through setGroupJid rather than a user
 * type and id.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.frag.UserListFragment;

/**
 * The members of a travel date's group, given by the group's jid name.
 */
public class TravelDateUserAct extends BaseSessionAct {

	public static void start(Activity activity, String jidName) {
		Intent intent = new Intent(activity, TravelDateUserAct.class);
		intent.putExtra("jid", jidName);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_container);
		if (savedInstanceState == null) {
			UserListFragment fragment = new UserListFragment();
			// Read from the jid extra that start puts in. If the extra is absent, getStringExtra
			// returns null and the fragment gets null.
			fragment.setGroupJid(getIntent().getStringExtra("jid"));
			getSupportFragmentManager().beginTransaction().add(R.id.layout_container, fragment, "fragment").commitAllowingStateLoss();
		}
	}
}
