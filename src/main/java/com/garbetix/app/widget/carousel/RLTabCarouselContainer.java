/*
 * Carousel container whose tab indicator is a RectangleLineTab held inside an RLTabProxy child
 * view. The current tab and the indicator height are read from that proxy, which must exist in the
 * inflated layout under its id.
 */
package com.garbetix.app.widget.carousel;

import android.content.Context;
import android.util.AttributeSet;

import com.garbetix.app.R;
import com.garbetix.app.widget.RLTabProxy;
import com.garbetix.app.widget.RectangleLineTab;

public class RLTabCarouselContainer extends CarouselContainer<RectangleLineTab> {
	
	private RLTabProxy proxyTab = null;

	public RLTabCarouselContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The indicator is looked up only after inflation, so getTabIndicator and
		// getTabIndicatorHeight throw before onFinishInflate has run.
		proxyTab = (RLTabProxy) findViewById(R.id.indicator_proxy);
	}

	@Override
	public RectangleLineTab getTabIndicator() {
		return proxyTab.getIndicator();
	}

	@Override
	public int getCurrentTabItem() {
		return getTabIndicator().getCurrentItem();
	}

	@Override
	public int getTabIndicatorHeight() {
		// The measured height is zero until the proxy has been through a measure pass.
		return proxyTab.getMeasuredHeight();
	}

}
