/*
 * Fixes CarouselContainer's item type to HorizontalTabLayout; the constructor just forwards
 * context and layout attributes.
 */
package com.garbetix.app.widget.carousel;

import android.content.Context;
import android.util.AttributeSet;

import com.garbetix.app.widget.HorizontalTabLayout;

public class HorizonCarousel extends CarouselContainer<HorizontalTabLayout> {

	public HorizonCarousel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
