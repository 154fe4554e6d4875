/*
 * Adds UserInfoFragV3 on a fresh start, then on every creation runs UserHomeTask for the stored
 * user id behind a loading dialog. The task's listener hands the resulting UserPage to whatever
 * fragment is in the container. Camera and picker results are forwarded to that same fragment.
 */
package com.garbetix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garbetix.app.frag.UserInfoFragV3;
import com.garbetix.app.model.UserPage;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.task.UserHomeTask;
import com.garbetix.app.util.AppUtils;

/**
 * The signed-in user's own profile in the V3 layout: UserInfoFragV3 fed with the user's page.
 * UserInfoFragV3 shares photo changes only when hosted here.
 */
public class PersonInfoActV3 extends BaseSessionAct {

	/**
	 * Runs when UserHomeTask ends and dismisses the dialog first in every case. A success with no
	 * UserInfoFragV3 in the container is dropped without any message.
	 */
	private TaskListener taskListener = new TaskListener() {
		@Override
		public void onResult(boolean success, Bundle data) {
			dismissLoadingDialog();
			Fragment frag = getSupportFragmentManager().findFragmentById(R.id.layout_container);
			if (success && frag instanceof UserInfoFragV3) {
				((UserInfoFragV3) frag).setupUIWithData((UserPage) data.getSerializable("activity_user_info"));
			} else if (!success) {
				AppUtils.showGenericError(getApplicationContext());
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_container);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.layout_container, new UserInfoFragV3()).commitAllowingStateLoss();
		}
		showLoadingDialog();
		// This also runs after recreation, so a restored fragment is filled again with fresh data.
		new UserHomeTask(this, taskListener, UserPreference.getUserId(this), null).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The fragment starts the camera and picker from this activity, so their results come here.
		Fragment frag = getSupportFragmentManager().findFragmentById(R.id.layout_container);
		// When the container holds any other fragment, or none, the result is dropped.
		if (frag instanceof UserInfoFragV3) {
			frag.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// The task may still be running at this point, so its listener is deactivated before the
		// activity is torn down.
		taskListener.deactivate();
		super.onDestroy();
	}
}
