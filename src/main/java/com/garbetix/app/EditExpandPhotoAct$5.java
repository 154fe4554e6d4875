/*
 * Handles the filter panel. The tile button starts a source pick with request code 6, and a saved
 * path replaces the selected image. An empty path shows a failure toast, and cancel does nothing.
 */
package com.garbetix.app;

import android.text.TextUtils;

import com.garbetix.app.util.AppUtils;
import com.garbetix.app.widget.EditExpandFilterPanel$Listener;

class EditExpandPhotoAct$5 implements EditExpandFilterPanel$Listener {

	EditExpandPhotoAct$5(com.garbetix.app.EditExpandPhotoAct act) {
		super();
		owner = act;
	}

	final com.garbetix.app.EditExpandPhotoAct	owner;

	@Override
	public void onTileClicked() {
		ExpandPhotoTileAct.start(owner, 6);
	}

	@Override
	public void onSaved(String path) {
		if (!TextUtils.isEmpty(path)) {
			owner.replaceCurrentImage(path);
		} else {
			AppUtils.showToast(owner, R.string.toast_save_image_fail);
		}
	}

	@Override
	public void onCancel() {
	}
}
