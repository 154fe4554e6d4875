/*
 * Switch callback that shows a node's photo in the image view the switcher hands it, loading the
 * file at the photo's img path through AsyncImage.displayFileExact.
 */
package com.garbetix.app;

import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.widget.NestedViewSwitcher;
import com.garbetix.app.widget.NestedViewSwitcher.TreeNode;
import com.garbetix.app.widget.SquareImageView;

import java.io.File;

class EditExpandPhotoAct$10 implements NestedViewSwitcher.ManualSwitchCallback<SquareImageView> {

	EditExpandPhotoAct$10(com.garbetix.app.EditExpandPhotoAct act) {
		super();
		owner = act;
	}

	final com.garbetix.app.EditExpandPhotoAct	owner;

	@Override
	public void onSwitch(SquareImageView imageView, NestedViewSwitcher.TreeNode<?> node) {
		// The node's data must be a NestedPhoto, or this cast fails.
		NestedPhoto photo = (NestedPhoto) node.data;
		String path = photo.getImg();
		AsyncImage.displayFileExact(owner, new File(path), imageView);
	}
}
