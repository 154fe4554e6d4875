/*
 * Hosts a UserListFragment that lists the fans of the user whose id is passed through start.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.frag.UserListFragment;
import com.umeng.analytics.MobclickAgent;

public class UserFansAct extends BaseSessionAct {
	
	public static void start(Activity activity, int userId) {
		Intent intent = new Intent(activity, UserFansAct.class);
		intent.putExtra("id", userId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_container);
		// The fragment is added only on first creation; after recreation the fragment manager
		// restores the one tagged "fragment", and adding again would stack a second copy. A
		// missing id gives 0.
		if (savedInstanceState == null) {
			int userId = getIntent().getIntExtra("id", 0);
			UserListFragment fragment = new UserListFragment();
			fragment.setFansUserId(userId);
			getSupportFragmentManager().beginTransaction().add(R.id.layout_container, fragment, "fragment").commitAllowingStateLoss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics pause and resume follow the activity lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
