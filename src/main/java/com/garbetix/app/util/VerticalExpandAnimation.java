package com.garbetix.app.util;

import android.view.View;

/**
 * Shows or hides a view by its height; isAnimating is kept by the caller's listener.
 */
public class VerticalExpandAnimation extends ExpandAnimation {

	public boolean isAnimating = false;

	public VerticalExpandAnimation(View view, int duration) {
		super(view, duration, true);
	}
}
