/*
 * Tracks the live page fragments of a FragmentStatePagerAdapter by position. instantiateItem
 * records each instance the pager builds or rebuilds from saved state. destroyItem drops it before
 * the superclass saves and removes the fragment, so the map holds only pages that are currently
 * attached.
 */
package com.garbetix.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * State-saving pager adapter; pages far from the current one are destroyed, so getFragment
 * returns null for them as well as for pages not built yet.
 */
public abstract class TabFragPageStateAdapter extends FragmentStatePagerAdapter {

	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public TabFragPageStateAdapter(FragmentManager fm) {
		super(fm);
	}

	public abstract Fragment createFragment(int position);

	@Override
	public Fragment getItem(int position) {
		return createFragment(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removed first so getFragment stops returning a fragment that the superclass call is
		// about to remove.
		fragments.remove(position);
		super.destroyItem(container, position, object);
	}

	public Fragment getFragment(int position) {
		return fragments.get(position);
	}
}
