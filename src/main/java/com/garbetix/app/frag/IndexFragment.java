/*
 * Hosts a tab strip and a pager whose pages are ExpandMediaListFragment instances, built by the
 * inner adapter with one page per tab of the TextTabLayout. onViewCreated finds the views and
 * creates the adapter once for the fragment's lifetime, and loadData attaches it to the current
 * pager. The selected tab survives view destruction through currentTab, which is read back in
 * onDestroyView. It survives recreation through the saved instance state.
 */
package com.garbetix.app.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garbetix.app.R;
import com.garbetix.app.adapter.TabFragPageStateAdapter;
import com.garbetix.app.widget.TextTabLayout;

/**
 * Home tab: a pager of post feeds. Tab 0 is the recommended feed, whose header shows the party
 * topics; tab 1 is the feed of followed users.
 */
public class IndexFragment extends BaseFragment {

	private final String KEY_CURRENT_TAB = IndexFragment.class.getCanonicalName() + "currentItem";

	/**
	 * Selected tab index kept across view recreation. It is written in onDestroyView and to the
	 * saved bundle, and applied when the pager is reattached.
	 */
	int currentTab = 0;

	TextTabLayout mTab;
	ViewPager mPagerV;

	private MyTabFragmentAdapter pagerAdapter = null;

	@Override
	public int getLayoutId() {
		return R.layout.frag_index;
	}

	@Override
	public void loadData() {
		// Attaches the adapter once per pager view, then restores the saved tab.
		if (mPagerV.getAdapter() != pagerAdapter) {
			mPagerV.setAdapter(pagerAdapter);
			mTab.setViewPager(mPagerV);
			mTab.setCurrentItem(currentTab);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTab = (TextTabLayout) view.findViewById(R.id.tab);
		mPagerV = (ViewPager) view.findViewById(R.id.pager);
		if (savedInstanceState != null) {
			currentTab = savedInstanceState.getInt(KEY_CURRENT_TAB, currentTab);
		}
		// The adapter outlives the view, so a recreated view gets the same adapter and its child
		// fragment manager.
		if (pagerAdapter == null) {
			pagerAdapter = new MyTabFragmentAdapter(getChildFragmentManager());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Captured before the view is dropped, so that the next loadData can restore it.
		currentTab = mTab.getCurrentItem();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CURRENT_TAB, currentTab);
	}

	class MyTabFragmentAdapter extends TabFragPageStateAdapter {

		MyTabFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment createFragment(int position) {
			ExpandMediaListFragment fragment = new ExpandMediaListFragment();
			if (position == 1) {
				// Switches the feed to the posts of followed users.
				fragment.tryLoadData();
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// The page count follows the tab layout, so tabs and pages stay one to one.
			return mTab.getTabSize();
		}
	}
}
