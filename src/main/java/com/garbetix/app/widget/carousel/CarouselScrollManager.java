package com.garbetix.app.widget.carousel;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ScrollView;

import com.garbetix.app.widget.carousel.CarouselScrollView.OnScrollChangedListener;

/**
 * Keeps one scrollable card's vertical offset in the carousel in step with its scroll position. It
 * works for list-style and ScrollView-style children, and passes each event on to an optional
 * wrapped listener.
 */
public class CarouselScrollManager implements OnScrollListener, OnScrollChangedListener{

	/** The <code>CarouselContainer</code> this view is attached to.*/
	private final CarouselContainer<?> carousel;
	/** The index in <code>carousel</code> this view occupies.*/
	private final int index;

	/**
	 * Stores the <em>original</em> {@link OnScrollListener}. The original
	 * listener will be invoked as well when 
	 * {@link #onScroll(AbsListView, int, int, int)} is processed by this class.
	 */
	private OnScrollListener scrollListener = null;
	private OnScrollChangedListener scrollChangedListener = null;
	
	public CarouselScrollManager(CarouselContainer<?> items, int index) {
		// Initialise.
		this.carousel = items;
		this.index = index;
	}

	@Override
	public void onCarouselSettled() {
		if (scrollChangedListener != null) {
			scrollChangedListener.onCarouselSettled();
		}
	}
	@Override
	public void onScrollChanged(ScrollView view, int l, int t, int oldl,
			int oldt) {
		// The scroll position t grows downward while the offset moves the cards up, so t is
		// negated and then clamped. With an allowed length of 200, t=50 gives -50 and t=300 gives
		// -200.
		float m = Math.max(-t, -carousel.getAllowedVerticalScrollLength());
		carousel.setOffset(this.index, m);
		
		if (scrollChangedListener != null) {
			scrollChangedListener.onScrollChanged(view, l, t, oldl, oldt);
		}
	}

	/**
	 * We use this event simply to help us move the other cards up and down.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Forward events onto the original listener.
		if (scrollListener != null) {scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		};

		// We don't do anything if we've not been initialised properly.
		if ((this.carousel == null)
				|| (this.carousel.isSettled())
				) {
			return;
		}
		// If we're on the first adapter, move all the rest appropriately on.
		else if (firstVisibleItem >= 0) {
			// Off the top of the screen? Move up out of sight.
			if (firstVisibleItem != 0) {
				carousel.setOffset(this.index, -carousel.getAllowedVerticalScrollLength());
			}
			// Otherwise: simply slide up back in.
			else {
				// firstVisibleItem is 0 here, so this reads the first attached child, which can be
				// absent before layout.
				if (view.getChildAt(firstVisibleItem) == null) {
					return;
				}
				// The first child's top is zero or negative while scrolling, so it is clamped the
				// same way as in onScrollChanged.
				float m = Math.max(view.getChildAt(firstVisibleItem).getTop(), -carousel.getAllowedVerticalScrollLength());
				carousel.setOffset(this.index, m);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Forward events onto the original listener.
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}
}
