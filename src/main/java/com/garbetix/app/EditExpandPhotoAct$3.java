/*
 * Keeps the activity's selection in step with the node the switcher shows, but only in manual
 * mode; in smart mode changes are ignored, so the generated tree never alters selectedNode.
 */
package com.garbetix.app;

import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.widget.NestedViewSwitcher;
import com.garbetix.app.widget.NestedViewSwitcher.TreeNode;

class EditExpandPhotoAct$3 implements NestedViewSwitcher.OnChaneListener {

	EditExpandPhotoAct$3(com.garbetix.app.EditExpandPhotoAct act) {
		super();
		owner = act;
	}

	final com.garbetix.app.EditExpandPhotoAct	owner;

	@Override
	public void onNodeChanged(NestedViewSwitcher.TreeNode<?> node) {
		if (!EditExpandPhotoAct.smartMode) {
			owner.selectNode((NestedViewSwitcher.TreeNode<NestedPhoto>) node);
		}
	}
}
