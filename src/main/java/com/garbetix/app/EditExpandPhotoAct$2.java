/*
 * Reacts to gestures on the switcher's group editor. A circle tap opens that circle's options, and
 * a drag stores the new position on the circle's photo. A background tap records the point and
 * starts adding an item there.
 */
package com.garbetix.app;

import android.graphics.PointF;

import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.widget.NestedViewSwitcher;
import com.garbetix.app.widget.NestedViewSwitcher.GroupEditListener;

class EditExpandPhotoAct$2 implements NestedViewSwitcher.GroupEditListener {

	EditExpandPhotoAct$2(com.garbetix.app.EditExpandPhotoAct act) {
		super();
		owner = act;
	}

	final com.garbetix.app.EditExpandPhotoAct	owner;

	@Override
	public void onCircleTap(NestedViewSwitcher.Circle circle) {
		owner.showCircleOptions(circle);
	}

	@Override
	public void onCircleMoved(NestedViewSwitcher.Circle circle, float x, float y) {
		// Marks the session edited so finishEditing commits even when no circle was added or
		// removed.
		owner.edited = true;
		NestedPhoto photo = (NestedPhoto) circle.node.data;
		if (photo != null) {
			photo.setPoint_x(x);
			photo.setPoint_y(y);
		}
	}

	@Override
	public void onBackgroundTap(float x, float y) {
		owner.pendingPoint = new PointF(x, y);
		owner.enterGroupEdit();
	}
}
