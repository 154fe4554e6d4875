/*
 * Subclass of TextTabLayout that only passes the inflation constructor through and adds no
 * behaviour.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The text tab layout used as the indicator of a HorizonCarousel; it behaves as TextTabLayout.
 */
public class HorizontalTabLayout extends TextTabLayout {

	public HorizontalTabLayout(Context context, AttributeSet set) {
		super(context, set);
	}
}
