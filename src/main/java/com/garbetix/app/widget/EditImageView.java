/*
 * Holds one bitmap and its top-left position in view coordinates. onDraw, closeBounds,
 * onTouchEvent and renderBitmap all read the shared left and top, so a drag moves the picture, its
 * close box and its rendered place together. Every touch event stores lastX and lastY, and
 * ACTION_MOVE shifts the position by the change since the previous event. setImageBitmap centres
 * with getWidth and getHeight, so it needs the view to be laid out first.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay picture laid over the photo being edited. The user drags it into place; a tap on the
 * cross at its top right corner closes it. renderBitmap draws it at the same relative place on a
 * bitmap of the photo's size.
 */
public class EditImageView extends View {

	private Bitmap bitmap = null;
	private float left = 0;
	private float top = 0;
	private float lastX;
	private float lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private EditImageView$Listener listener = null;

	public EditImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(3);
	}

	public void setListener(EditImageView$Listener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the bitmap centred in the view.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// Example: a 1080px-wide view and a 400px-wide bitmap give left = (1080 - 400) / 2 = 340;
		// before layout getWidth() is 0, so left would be -200.
		left = (getWidth() - bitmap.getWidth()) / 2f;
		top = (getHeight() - bitmap.getHeight()) / 2f;
		invalidate();
	}

	public void clear() {
		bitmap = null;
		invalidate();
	}

	private RectF closeBounds() {
		// The close box is a 24dp square at the bitmap's top-right corner, e.g. 72px at density 3,
		// recomputed from left and top on each call.
		float size = 24 * getResources().getDisplayMetrics().density;
		float right = left + bitmap.getWidth();
		return new RectF(right - size, top, right, top + size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, left, top, null);
			RectF close = closeBounds();
			canvas.drawLine(close.left, close.top, close.right, close.bottom, paint);
			canvas.drawLine(close.left, close.bottom, close.right, close.top, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			// With no bitmap the gesture is declined, so it reaches the views below.
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (closeBounds().contains(event.getX(), event.getY())) {
				if (listener != null) {
					listener.onClose();
				}
				// A close tap returns before lastX and lastY are updated.
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			left += event.getX() - lastX;
			top += event.getY() - lastY;
			invalidate();
			break;
		}
		// Stored for every action, DOWN included, so the first MOVE measures from where the finger
		// landed.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	/**
	 * The overlay alone, drawn on a transparent width x height bitmap scaled from this view.
	 */
	public Bitmap renderBitmap(int width, int height) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
			Canvas canvas = new Canvas(result);
			// Maps view coordinates to the output size: a 1080x1920 view rendered at 2160x3840
			// scales by 2, so left 340 lands at 680. With no bitmap or no layout the result stays
			// fully transparent.
			canvas.scale((float) width / getWidth(), (float) height / getHeight());
			canvas.drawBitmap(bitmap, left, top, null);
		}
		return result;
	}
}
