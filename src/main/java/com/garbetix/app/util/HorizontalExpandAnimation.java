package com.garbetix.app.util;

import android.view.View;

/**
 * Shows or hides a view by its width.
 */
public class HorizontalExpandAnimation extends ExpandAnimation {

	public HorizontalExpandAnimation(View view, int duration) {
		super(view, duration, false);
	}
}
