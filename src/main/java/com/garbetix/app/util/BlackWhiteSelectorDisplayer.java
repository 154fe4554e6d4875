/*
 * Supplies a Universal Image Loader displayer that shows a loaded bitmap in full colour when its
 * view is selected and in greyscale otherwise. display wraps the bitmap in a StateListDrawable
 * holding both variants and hands it to a ViewBackgroundAware target. The greyscale variant is the
 * nested drawable, which paints the bitmap through a zero-saturation colour filter.
 */
package com.garbetix.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Displays bitmap with StateListDrawable.Two state:black&white,Full color for
 * selected state.
 * 
 */

public class BlackWhiteSelectorDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware,
			LoadedFrom loadedFrom) {
		// Only a ViewBackgroundAware target is accepted; any other ImageAware throws before a
		// drawable is built.
		if (!(imageAware instanceof ViewBackgroundAware)) {
			throw new IllegalArgumentException(
					"ImageAware should wrap View. ViewBackgroundAware is expected.");
		}

		StateListDrawable drawable = new StateListDrawable();
		// A StateListDrawable uses the first state set that matches, and the empty set matches
		// every state, so the selected entry must be added first or the greyscale image would
		// always show.
		drawable.addState(new int[] { android.R.attr.state_selected },
				new BitmapDrawable(bitmap));
		drawable.addState(new int[] { },
				new BlackWhiteDrawable(bitmap));

		imageAware.setImageDrawable(drawable);

	}

	static class BlackWhiteDrawable extends Drawable {
		private Bitmap bitmap;
		protected final Paint paint;

		public BlackWhiteDrawable(Bitmap bitmap) {
			this.bitmap = bitmap;

			paint = new Paint();

			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0);
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(
					colorMatrix);
			paint.setColorFilter(colorFilter);
			paint.setAntiAlias(true);

		}

		@Override
		public void draw(Canvas canvas) {
			// Draws at the canvas origin at the bitmap's own pixel size, with no scaling to the
			// drawable's bounds.
			canvas.drawBitmap(bitmap, 0, 0, paint);
		}

		@Override
		public void setAlpha(int alpha) {
			paint.setAlpha(alpha);
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
			// A filter set here replaces the greyscale filter from the constructor.
			paint.setColorFilter(cf);
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}

}
