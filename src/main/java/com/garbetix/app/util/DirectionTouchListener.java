package com.garbetix.app.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reports a vertical swipe on a view (a finger moving up or down by more than a small distance);
 * the touch still goes on to the view.
 */
public class DirectionTouchListener implements View.OnTouchListener {

	public interface DirectionListener {
		void onSwipeUp();

		void onSwipeDown();
	}

	private static final float MIN_DISTANCE_DP = 20;

	private final DirectionListener listener;
	private float lastY;
	private boolean tracking = false;

	public DirectionTouchListener(DirectionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			tracking = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking) {
				lastY = event.getY();
				tracking = true;
			}
			float dy = event.getY() - lastY;
			float min = MIN_DISTANCE_DP * v.getResources().getDisplayMetrics().density;
			if (dy < -min) {
				listener.onSwipeUp();
				lastY = event.getY();
			} else if (dy > min) {
				listener.onSwipeDown();
				lastY = event.getY();
			}
			break;
		default:
			tracking = false;
			break;
		}
		return false;
	}
}
