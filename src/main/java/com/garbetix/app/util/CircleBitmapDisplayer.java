/*
 * Adapts the image loader's circle displayer so that the ring width is given before the colour.
 */
package com.garbetix.app.util;

/**
 * Shows an image cut to a circle, optionally with a ring of the given width and colour.
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

	public CircleBitmapDisplayer() {
		super();
	}

	public CircleBitmapDisplayer(int strokeWidth, int strokeColor) {
		// The library constructor takes the colour first, so the arguments are swapped here.
		super(strokeColor, strokeWidth);
	}
}
