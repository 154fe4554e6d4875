/*
 * Confirms deletion of the selected node. A child node refreshes its root's count badge and hands
 * the selection to its parent. A root is dropped from manualNodes along with its path, and the
 * selection moves to the first remaining root or to null.
 */
package com.garbetix.app;

import android.content.DialogInterface;

import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.widget.NestedViewSwitcher;

class EditExpandPhotoAct$6 implements DialogInterface.OnClickListener {

	EditExpandPhotoAct$6(com.garbetix.app.EditExpandPhotoAct act) {
		super();
		owner = act;
	}

	final com.garbetix.app.EditExpandPhotoAct	owner;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 删除,并重新变换选定的位置
		NestedViewSwitcher.TreeNode<NestedPhoto> node = owner.selectedNode;
		NestedViewSwitcher.TreeNode<NestedPhoto> parent = node.parent;
		if (parent != null) {
			NestedViewSwitcher.TreeNode<NestedPhoto> root = parent.getRoot();
			owner.updateCount(root);
			owner.selectedNode = parent; // 沿着父节点选择
		} else {
			// 手动选择
			EditExpandPhotoAct.manualNodes.remove(node);
			owner.removePath(node.data.getImg());
			if (!EditExpandPhotoAct.manualNodes.isEmpty()) {
				owner.selectedNode = EditExpandPhotoAct.manualNodes.get(0);
			} else {
				owner.selectedNode = null;
			}
		}
		// removeNode then takes the node's whole subtree out, and the switcher redraws from the
		// new selection.
		owner.removeNode(node);
		owner.mNestedSwitcher.addViewFromFactory();
	}
}
