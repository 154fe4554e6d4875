/*
 * Binds the generic CarouselContainer to HorizontalTextTab items; the constructor only forwards
 * the context and XML attributes to the superclass.
 */
package com.garbetix.app.widget.carousel;

import android.content.Context;
import android.util.AttributeSet;

import com.garbetix.app.widget.HorizontalTextTab;

/**
 * A specialised <code>CarouselContainer</code> container for 
 * views.
 * 
 */
public class HoriTextTabCarouselContainer extends CarouselContainer<HorizontalTextTab> {

	public HoriTextTabCarouselContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
