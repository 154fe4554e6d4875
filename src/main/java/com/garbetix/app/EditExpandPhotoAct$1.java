/*
 * Broadcast receiver that closes the activity when a publish of an expand photo or of a video is
 * announced.
 */
package com.garbetix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class EditExpandPhotoAct$1 extends BroadcastReceiver {

	EditExpandPhotoAct$1(com.garbetix.app.EditExpandPhotoAct act) {
		super();
		owner = act;
	}

	final com.garbetix.app.EditExpandPhotoAct	owner;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		switch (action) {
			// Both actions finish the owner; any other action falls through and is ignored.
			case "com.garbetix.app_action_publish_expand_photo_success":
			case "com.garbetix.app_action_publish_video":
				owner.finish();
				break;
		}
	}
}
