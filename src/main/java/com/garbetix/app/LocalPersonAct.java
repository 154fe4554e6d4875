/*
 * Hosts a UserListFragment of type Local for the sight id passed in the intent, with the sight's
 * name as the screen title.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.frag.UserListFragment;

/**
 * The locals of a sight.
 */
public class LocalPersonAct extends BaseSessionAct {

	public static void callMe(Activity act, int sightId, String name) {
		Intent intent = new Intent(act, LocalPersonAct.class);
		intent.putExtra("id", sightId);
		intent.putExtra("name", name);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_container);
		setTitle(getIntent().getStringExtra("name"));
		// A recreated activity gets its fragment back from the fragment manager, so a new one is
		// made only on a fresh start.
		if (savedInstanceState == null) {
			UserListFragment fragment = new UserListFragment();
			// A missing id extra reads as 0.
			fragment.setUserTypeWithRequestId(UserListFragment.UserType.Local, getIntent().getIntExtra("id", 0));
			getSupportFragmentManager().beginTransaction().add(R.id.layout_container, fragment, "fragment").commitAllowingStateLoss();
		}
	}
}
