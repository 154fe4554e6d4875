/*
 * Keeps a map of per-page offsets and the current tab index. Pages report offsets through
 * setOffset, and the header's translationY follows only the current page. scrollToTab switches the
 * page and animates translationY to that page's stored offset, holding settled true for the
 * animation so setOffset records offsets without moving the header meanwhile. The indicator is
 * found by id after inflation, so it is null before onFinishInflate.
 */
package com.garbetix.app.widget.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.garbetix.app.R;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import com.garbetix.app.widget.SimpleAnimatorListener;

/**
 * Header laid over a pager of scrolling pages, with the tab indicator (id indicator) at its
 * bottom. Each page moves the header up as it scrolls (setOffset), at most until only the
 * indicator is left showing; every page keeps its own offset, and switching tabs moves the header
 * back to the offset of the new page.
 */
public class CarouselContainer<T extends View> extends FrameLayout {

	private T tabIndicator = null;
	/**
	 * Page index to its last reported translation; a page that never reported reads as 0, the
	 * header fully shown.
	 */
	private SparseArray<Float> offsets = new SparseArray<Float>();
	private int currentTab = 0;
	private boolean settled = false;
	private ObjectAnimator headerAnimator = null;

	public CarouselContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		tabIndicator = (T) findViewById(R.id.indicator);
	}

	public T getTabIndicator() {
		return tabIndicator;
	}

	public int getTabIndicatorHeight() {
		return getTabIndicator().getMeasuredHeight();
	}

	public int getCurrentTabItem() {
		return currentTab;
	}

	/**
	 * How far the header may move up: its height less the indicator, which stays visible.
	 */
	public int getAllowedVerticalScrollLength() {
		// Example: a 600px header with a 100px indicator may move up 500px; clamped to 0 if the
		// indicator is the taller.
		return Math.max(0, getHeight() - getTabIndicatorHeight());
	}

	/**
	 * True while the header is moving to a tab's offset; pages' scroll events are ignored then.
	 */
	public boolean isSettled() {
		return settled;
	}

	/**
	 * Records the offset (zero or negative) of the page at index; only the current page moves the
	 * header.
	 */
	public void setOffset(int index, float offset) {
		offsets.put(index, offset);
		if (index == getCurrentTabItem() && !settled) {
			ViewHelper.setTranslationY(this, offset);
		}
	}

	/**
	 * Makes index the current tab and moves the header to its recorded offset in duration ms.
	 */
	public void scrollToTab(int duration, int index) {
		currentTab = index;
		if (headerAnimator != null) {
			// Cancelling a running animator also ends it, so its listener clears settled before
			// the new target is compared.
			headerAnimator.cancel();
			headerAnimator = null;
		}
		float target = offsets.get(index, 0f);
		// Already at the target: no animation runs and settled stays false, so the page's next
		// setOffset moves the header at once.
		if (ViewHelper.getTranslationY(this) == target) {
			return;
		}
		settled = true;
		ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", target);
		animator.setDuration(duration);
		animator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				settled = false;
			}
		});
		headerAnimator = animator;
		animator.start();
	}
}
