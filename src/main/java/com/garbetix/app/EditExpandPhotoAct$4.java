/*
 * Relays events from the expand panel to the activity: pick or capture requests, finished edits,
 * item taps and entered text.
 */
package com.garbetix.app;

import android.text.TextUtils;
import android.view.View;

import com.garbetix.app.widget.EditExpandPanel$Listener;
import com.garbetix.app.widget.NestedViewSwitcher;

class EditExpandPhotoAct$4 implements EditExpandPanel$Listener {

	EditExpandPhotoAct$4(com.garbetix.app.EditExpandPhotoAct act) {
		super();
		owner = act;
	}

	final com.garbetix.app.EditExpandPhotoAct	owner;

	@Override
	public void onGalleryRequested() {
		owner.awaitingPhotoPick = true;
		// 3 is the multi-pick request code; 1 sits where onActivityResult passes the remaining
		// room, limiting the pick to one image.
		ChoosePhotoAct.start(owner, 3, 1);
	}

	@Override
	public void onEditFinished(boolean removed) {
		owner.finishEditing(removed);
	}

	@Override
	public void onItemClicked(View view, NestedViewSwitcher.Circle circle) {
		owner.showCircleOptions(circle);
	}

	@Override
	public void onPictureRequested() {
		owner.awaitingPhotoPick = true;
		CameraAct.start(owner, 1);
	}

	@Override
	public void onTextEntered(String text) {
		// Empty text adds nothing; otherwise a text circle is placed at pendingPoint.
		if (!TextUtils.isEmpty(text)) {
			owner.addPhoto(true, text);
		}
	}
}
