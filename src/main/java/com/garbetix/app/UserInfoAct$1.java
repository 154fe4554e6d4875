/*
 * Listener for the cancel-follow confirmation dialog: a click unfollows the activity's current
 * userId through cancelFollow.
 */
package com.garbetix.app;

import android.content.DialogInterface;

class UserInfoAct$1 implements DialogInterface.OnClickListener {
	final UserInfoAct owner;

	UserInfoAct$1(UserInfoAct activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.cancelFollow(owner.userId);
	}
}
