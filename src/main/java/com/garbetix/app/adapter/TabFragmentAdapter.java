/*
 * Switches one container view between fragments, one per position, by hiding and showing them
 * rather than replacing them. switchTo hides every fragment whose id is the container. It then
 * adds createFragment's result under makeTag, or shows the fragment already there, and runs the
 * transaction at once. Because lookup is by tag, a fragment the manager recreates is found again
 * and not added twice.
 */
package com.garbetix.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows one fragment at a time in a container view, without a pager. Each position's fragment is
 * created on first switch, then hidden and shown again; it is found by a tag built from the
 * container id and the position, so fragments the manager restores are reused.
 */
public abstract class TabFragmentAdapter {

	private FragmentManager fm;
	private int containerViewId;

	public TabFragmentAdapter(FragmentManager fm, int containerViewId) {
		this.fm = fm;
		this.containerViewId = containerViewId;
	}

	public abstract Fragment createFragment(int position);

	/**
	 * Example: container id 5 and position 2 give "tab:5:2". The id in the tag keeps adapters on
	 * different containers in one manager from colliding.
	 */
	private String makeTag(int position) {
		return "tab:" + containerViewId + ":" + position;
	}

	public String findTag(int position) {
		return makeTag(position);
	}

	/**
	 * Returns null while the position has never been shown.
	 */
	public Fragment getFragment(int position) {
		return fm.findFragmentByTag(makeTag(position));
	}

	public void switchTo(int position) {
		FragmentTransaction ft = fm.beginTransaction();
		Fragment target = getFragment(position);
		// Every other fragment in the same container is hidden, restored ones included.
		if (fm.getFragments() != null) {
			for (Fragment f : fm.getFragments()) {
				// A fragment's id is the container it was added to, so fragments in other
				// containers are left alone.
				if (f != null && f != target && f.getId() == containerViewId) {
					ft.hide(f);
				}
			}
		}
		if (target == null) {
			ft.add(containerViewId, createFragment(position), makeTag(position));
		} else {
			ft.show(target);
		}
		// commitAllowingStateLoss lets a switch go through after the host has saved its state.
		// executePendingTransactions makes a newly added fragment findable by tag as soon as
		// switchTo returns.
		ft.commitAllowingStateLoss();
		fm.executePendingTransactions();
	}
}
