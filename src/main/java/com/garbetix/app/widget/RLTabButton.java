/*
 * Only overrides getViewMode to return ViewMode.Button; all layout and drawing come from
 * RectangleLineTab.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Rectangle line tab whose tabs are Button children.
 */
public class RLTabButton extends RectangleLineTab {

	public RLTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ViewMode getViewMode() {
		return ViewMode.Button;
	}
}
