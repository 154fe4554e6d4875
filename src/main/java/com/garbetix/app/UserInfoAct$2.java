/*
 * Listener for the option list shown when the user is blacklisted: whichever item is clicked, it
 * calls unblockUser with the activity's userId.
 */
package com.garbetix.app;

import android.content.DialogInterface;

class UserInfoAct$2 implements DialogInterface.OnClickListener {
	final UserInfoAct owner;

	UserInfoAct$2(UserInfoAct activity) {
		owner = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.unblockUser(owner.userId);
	}
}
