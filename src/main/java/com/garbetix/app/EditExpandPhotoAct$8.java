/*
 * Options for a text circle: choice 0 opens the panel's input prefilled with the photo's
 * description, and choice 1 removes the circle being edited.
 */
package com.garbetix.app;

import android.content.DialogInterface;
import android.view.View;

import com.garbetix.app.model.NestedPhoto;

class EditExpandPhotoAct$8 implements DialogInterface.OnClickListener {

	EditExpandPhotoAct$8(com.garbetix.app.EditExpandPhotoAct act, NestedPhoto nestedPhoto) {
		super();
		owner = act;
		photo = nestedPhoto;
	}

	final com.garbetix.app.EditExpandPhotoAct	owner;
	final NestedPhoto	photo;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case 0:
				String text = photo.getDescription();
				// Without a panel nothing happens; the tips are hidden so they do not sit under
				// the input.
				if (owner.expandPanel != null) {
					owner.tv_tips.setVisibility(View.GONE);
					owner.expandPanel.showBottomOnly();
					owner.expandPanel.showInputWithText(text);
				}
				break;

			case 1:
				owner.toggleCircle(owner.currentCircle);
				break;
		}
	}
}
