/*
 * Binds CarouselContainer to TabPageIndicatorCompat tabs and overrides nothing, so all behaviour
 * comes from the base class.
 */
package com.garbetix.app.widget.carousel;

import android.content.Context;
import android.util.AttributeSet;

import com.garbetix.app.widget.TabPageIndicatorCompat;

public class TPICompatCarouselContainer extends CarouselContainer<TabPageIndicatorCompat> {

	public TPICompatCarouselContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
