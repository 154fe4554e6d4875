/*
 * ScrollView that passes each scroll position change, after its own handling, to one listener as
 * the view plus new and old offsets.
 */
package com.garbetix.app.widget.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll position, so a carousel page built on it can move the
 * carousel header the way list pages do through CarouselScrollManager.
 */
public class CarouselScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(ScrollView view, int l, int t, int oldl, int oldt);

		void onCarouselSettled();
	}

	private OnScrollChangedListener listener = null;

	public CarouselScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null) {
			// t is the new vertical offset and oldt the previous one, so t - oldt is the step in
			// pixels, negative when scrolling up.
			listener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
