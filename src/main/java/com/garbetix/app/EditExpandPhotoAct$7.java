/*
 * Click handler for one bottom-strip item: it switches the switcher to that item's node, and does
 * nothing when that node is already selected.
 */
package com.garbetix.app;

import android.view.View;

import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.widget.NestedViewSwitcher;

class EditExpandPhotoAct$7 implements View.OnClickListener {

	EditExpandPhotoAct$7(com.garbetix.app.EditExpandPhotoAct act, NestedViewSwitcher.TreeNode<NestedPhoto> node) {
		super();
		owner = act;
		this.node = node;
	}

	final com.garbetix.app.EditExpandPhotoAct							owner;
	final NestedViewSwitcher.TreeNode<NestedPhoto>	node;

	@Override
	public void onClick(View v) {
		if (owner.selectedNode == node) {
		} else {
			owner.mNestedSwitcher.switchManually(owner.switchCallback, node);
		}
	}
}
