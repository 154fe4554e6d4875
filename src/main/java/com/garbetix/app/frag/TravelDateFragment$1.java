/*
 * Page listener that records the selected page in the fragment. It shows the city-switch button
 * only on page 0, the one page the adapter builds with a city filter.
 */
package com.garbetix.app.frag;

import android.support.v4.view.ViewPager;
import android.view.View;

class TravelDateFragment$1 extends ViewPager.SimpleOnPageChangeListener
{
	
	final TravelDateFragment fragment;

	TravelDateFragment$1(TravelDateFragment travelDateFragment)
	{
		fragment = travelDateFragment;
	}

	@Override
	public void onPageSelected(int position)
	{
		fragment.currentTab = position;
		if (position == 0) {
			fragment.btnSwitchCity.setVisibility(View.VISIBLE);
		} else {
			fragment.btnSwitchCity.setVisibility(View.GONE);
		}
	}
}
