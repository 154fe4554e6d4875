// Stand-in for the photo viewer's PhotoView: shows one bitmap and, in crop mode, cuts out its centre square.
package com.android.ex.photo.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private final Paint framePaint = new Paint();
	private Bitmap photo;
	private boolean crop;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(3);
	}

	/** Shows the photo. */
	public void a(Bitmap bitmap) {
		photo = bitmap;
		setImageBitmap(bitmap);
	}

	/** Crop mode, set before the first layout. */
	public void a(boolean cropMode) {
		c(cropMode);
	}

	/** Crop mode on or off; in crop mode the output is the photo's centre square. */
	public void c(boolean cropMode) {
		crop = cropMode;
		invalidate();
	}

	/** This view does not zoom, so the scale changes nothing. */
	public void setMaxInitialScale(float scale) {
	}

	/** Zoom options of the real view; this view does not zoom, so they change nothing. */
	public void a(boolean first, boolean second) {
	}

	/** A zoom option of the real view; this view does not zoom, so it changes nothing. */
	public void b(boolean enabled) {
	}

	/** The photo (its centre square in crop mode) scaled to width x height; null without a photo. */
	public Bitmap a(int width, int height) {
		if (photo == null) {
			return null;
		}
		Bitmap part = photo;
		if (crop) {
			int side = Math.min(photo.getWidth(), photo.getHeight());
			part = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
		}
		return Bitmap.createScaledBitmap(part, width, height, true);
	}

	/** Lets go of the photo. */
	public void a() {
		photo = null;
		setImageBitmap(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (crop) {
			float side = Math.min(getWidth(), getHeight()) * 0.9f;
			float left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
			canvas.drawRect(left, top, left + side, top + side, framePaint);
		}
	}
}
