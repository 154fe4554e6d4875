/*
 * Hosts a UserListFragment of type Recommend, created once on a fresh start, and passes 0 as its
 * request id.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.frag.UserListFragment;

/**
 * Users the server recommends to follow.
 */
public class RecommendUserAct extends BaseSessionAct {

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, RecommendUserAct.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_container);
		// Skipped after recreation, when the fragment manager restores the fragment instead.
		if (savedInstanceState == null) {
			UserListFragment fragment = new UserListFragment();
			fragment.setUserTypeWithRequestId(UserListFragment.UserType.Recommend, 0);
			getSupportFragmentManager().beginTransaction().add(R.id.layout_container, fragment, "fragment").commitAllowingStateLoss();
		}
	}
}
