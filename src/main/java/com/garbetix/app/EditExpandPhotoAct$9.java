/*
 * Options for an image circle: whichever item is chosen, the circle held in currentCircle is
 * removed.
 */
package com.garbetix.app;

import android.content.DialogInterface;

class EditExpandPhotoAct$9 implements DialogInterface.OnClickListener {

	EditExpandPhotoAct$9(com.garbetix.app.EditExpandPhotoAct act) {
		super();
		owner = act;
	}

	final com.garbetix.app.EditExpandPhotoAct	owner;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.toggleCircle(owner.currentCircle);
	}
}
