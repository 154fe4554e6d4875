/*
 * Keeps a position-to-fragment map beside a FragmentPagerAdapter so a host can reach a page's live
 * fragment. The pager calls getItem, which hands off to the subclass's createFragment, only when
 * the manager has no fragment for that position. instantiateItem records whatever instance comes
 * back, so getFragment sees both new and restored pages.
 */
package com.garbetix.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Pager adapter that keeps every page fragment once built; subclasses only create them.
 * getFragment returns the page at a position, or null before the pager has built it.
 */
public abstract class TabFragPageAdapter extends FragmentPagerAdapter {

	/**
	 * Filled by instantiateItem and never cleared in this class, so an entry stays until the same
	 * position is instantiated again.
	 */
	private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

	public TabFragPageAdapter(FragmentManager fm) {
		super(fm);
	}

	public abstract Fragment createFragment(int position);

	@Override
	public Fragment getItem(int position) {
		return createFragment(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A fragment restored by the manager comes back here too, so the map always holds the
		// instance the pager shows.
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, fragment);
		return fragment;
	}

	public Fragment getFragment(int position) {
		return fragments.get(position);
	}
}
