/*
 * Places one UserHomeFragment, tagged "fragment", in the layout_container view and does nothing
 * else.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.frag.UserHomeFragment;

/**
 * The signed-in user's own profile: UserHomeFragment without a user id, which loads the current
 * user.
 */
public class PersonInfoAct extends BaseSessionAct {

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, PersonInfoAct.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_container);
		// The fragment manager restores the fragment after recreation, so it is added only once.
		if (savedInstanceState == null) {
			// commitAllowingStateLoss lets the commit go through even after state has been saved,
			// though the commit may then be lost on restore.
			getSupportFragmentManager().beginTransaction().add(R.id.layout_container, new UserHomeFragment(), "fragment").commitAllowingStateLoss();
		}
	}
}
