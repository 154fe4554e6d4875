package com.garbetix.app.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shows a hidden view by growing it from nothing, or hides a shown one by shrinking it, along one
 * axis; at the end the view keeps its own layout size again.
 */
class ExpandAnimation extends Animation {

	private final View view;
	private final boolean vertical;
	private final boolean expand;
	private final int original;
	private final int size;

	ExpandAnimation(View view, int duration, boolean vertical) {
		this.view = view;
		this.vertical = vertical;
		setDuration(duration);
		expand = view.getVisibility() != View.VISIBLE;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		original = vertical ? lp.height : lp.width;
		int current = vertical ? view.getHeight() : view.getWidth();
		if (expand || current <= 0) {
			int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(spec, spec);
			current = vertical ? view.getMeasuredHeight() : view.getMeasuredWidth();
		}
		size = current;
		if (expand) {
			setSize(0);
			view.setVisibility(View.VISIBLE);
		}
	}

	private void setSize(int value) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (vertical) {
			lp.height = value;
		} else {
			lp.width = value;
		}
		view.requestLayout();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (interpolatedTime < 1f) {
			setSize((int) (size * (expand ? interpolatedTime : 1f - interpolatedTime)));
		} else {
			if (!expand) {
				view.setVisibility(View.GONE);
			}
			setSize(original);
		}
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
