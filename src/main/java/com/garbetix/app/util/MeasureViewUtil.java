package com.garbetix.app.util;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells the listener a view's size once, at its first draw with a size.
 */
public class MeasureViewUtil implements ViewTreeObserver.OnPreDrawListener {

	public interface PreDrawListener {
		void onMeasured(int width, int height);
	}

	private final View view;
	private final PreDrawListener listener;

	public MeasureViewUtil(Context context, View view, PreDrawListener listener) {
		this.view = view;
		this.listener = listener;
		view.getViewTreeObserver().addOnPreDrawListener(this);
	}

	@Override
	public boolean onPreDraw() {
		int width = view.getMeasuredWidth();
		int height = view.getMeasuredHeight();
		if (width > 0 || height > 0) {
			view.getViewTreeObserver().removeOnPreDrawListener(this);
			listener.onMeasured(width, height);
		}
		return true;
	}
}
