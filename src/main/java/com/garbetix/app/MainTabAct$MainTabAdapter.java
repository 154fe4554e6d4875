/*
 * Tab adapter that builds MainTabAct's bottom-tab fragments inside the container it is given.
 * Position 0 yields IndexFragment, 1 TravelDateFragment and 3 MessageHomeFragment. Any other
 * position, such as 4, yields a UserHomeFragment. MainTabAct looks these fragments up by indexes 3
 * and 4.
 */
package com.garbetix.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garbetix.app.adapter.TabFragmentAdapter;
import com.garbetix.app.frag.IndexFragment;
import com.garbetix.app.frag.TravelDateFragment;
import com.garbetix.app.frag.UserHomeFragment;

class MainTabAct$MainTabAdapter extends TabFragmentAdapter {
	
	final MainTabAct activity;

	public MainTabAct$MainTabAdapter(MainTabAct activity, FragmentManager fm, int containerViewId) {
		super(fm, containerViewId);
		this.activity = activity;
		
	}

	@Override
	public Fragment createFragment(int position) {
		Fragment fragment = null;
		
		switch (position) {
		case 0:
			fragment = new IndexFragment();
			break;
		case 1: fragment = TravelDateFragment.newInstance();
			break;
		case 3:
			fragment = new MessageHomeFragment();
			break;
		default:
			fragment = new UserHomeFragment();
			break;
		}
		return fragment;
	}
	
}
