/*
 * Implements PagerAdapter over fragments directly and batches the pager's add, attach and detach
 * calls into one transaction per update. instantiateItem and destroyItem open curTransaction
 * lazily, and finishUpdate commits and runs it, so they must fall inside the pager's update cycle.
 * setPrimaryItem tracks the current page and gives only that fragment the menu and user-visible
 * hints.
 */
package com.garbetix.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter that adds each page fragment under findTag(position), so a host can save and
 * restore its pages by the same tags. Pages scrolled away are detached, not destroyed.
 */
public abstract class TabFragmentPageAdapter extends PagerAdapter {

	private FragmentManager fm;
	/**
	 * Open from the first instantiateItem or destroyItem of an update until finishUpdate; null
	 * otherwise.
	 */
	private FragmentTransaction curTransaction = null;
	private Fragment primaryItem = null;

	public TabFragmentPageAdapter(FragmentManager fm) {
		this.fm = fm;
	}

	public abstract Fragment getItem(int position);

	/**
	 * Example: position 3 in a subclass named a.b.Pages gives "a.b.Pages:3", so different adapter
	 * classes sharing one manager keep separate tags.
	 */
	public String findTag(int position) {
		return getClass().getName() + ":" + position;
	}

	/**
	 * The page fragment at position, or null before the pager has built it.
	 */
	public Fragment findFragment(int position) {
		return fm.findFragmentByTag(findTag(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (curTransaction == null) {
			curTransaction = fm.beginTransaction();
		}
		String tag = findTag(position);
		Fragment fragment = fm.findFragmentByTag(tag);
		// A fragment detached earlier by destroyItem, or restored by the manager, is reattached
		// instead of being created again.
		if (fragment != null) {
			curTransaction.attach(fragment);
		} else {
			fragment = getItem(position);
			curTransaction.add(container.getId(), fragment, tag);
		}
		// New and reattached pages start hidden from the menu and the user until setPrimaryItem
		// picks them.
		if (fragment != primaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (curTransaction == null) {
			curTransaction = fm.beginTransaction();
		}
		// Detaching keeps the fragment in the manager under its tag, so instantiateItem can bring
		// it back with its state.
		curTransaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != primaryItem) {
			if (primaryItem != null) {
				primaryItem.setMenuVisibility(false);
				primaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			primaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (curTransaction != null) {
			curTransaction.commitAllowingStateLoss();
			curTransaction = null;
			// Running the transaction now gives the fragments their views before the pager asks
			// isViewFromObject.
			fm.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
