/*
 * Subclass of the view pager indicator library's TabPageIndicator that adds only the inflation
 * constructor and no behaviour.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.viewpagerindicator.TabPageIndicator;

/**
 * The library's tab page indicator under the app's name, used as a carousel indicator.
 */
public class TabPageIndicatorCompat extends TabPageIndicator {

	public TabPageIndicatorCompat(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
