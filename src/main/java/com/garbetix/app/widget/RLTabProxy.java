/*
 * FrameLayout whose getIndicator casts its first child, so the first child in the layout must be a
 * RectangleLineTab or the cast throws.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame around a rectangle line tab, so a carousel can measure and move the frame while the tab
 * inside keeps its own margins; the tab is the first child.
 */
public class RLTabProxy extends FrameLayout {

	public RLTabProxy(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RectangleLineTab getIndicator() {
		return (RectangleLineTab) getChildAt(0);
	}
}
