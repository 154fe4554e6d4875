/*
 * Supplies the pages of the travel-date pager: one list fragment per tab in the fragment's tab
 * layout.
 */
package com.garbetix.app.frag;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garbetix.app.adapter.TabFragPageStateAdapter;

class TravelDateFragment$MyTabFragmentAdapter extends TabFragPageStateAdapter
{
	
	final TravelDateFragment fragment;

	public TravelDateFragment$MyTabFragmentAdapter(TravelDateFragment travelDateFragment, FragmentManager manager)
	{
		super(manager);
		fragment = travelDateFragment;
	}

	@Override
	public Fragment createFragment(int position)
	{
		// Position 1 lists hot dates and position 2 all dates. Any other position, including 0, is
		// filtered by the cityName the fragment holds when the page is built.
		TravelDateListFrag listFrag = new TravelDateListFrag();
		if (position == 1) {
			listFrag.setDateType(TravelDateListFrag$DateType.Hot);
		} else if (position == 2) {
			listFrag.setDateType(TravelDateListFrag$DateType.All);
		} else {
			listFrag.filterByCity(fragment.cityName);
		}
		return listFrag;
	}

	@Override
	public int getCount()
	{
		// The page count follows the tab layout, so mTab must be bound whenever the pager asks.
		return fragment.mTab.getTabSize();
	}
	
}
