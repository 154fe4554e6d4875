/*
 * Hosts a single-page pager whose one page is a TravelDateFragment, plus a publish button that
 * opens PublishDateAct. The pager adapter is made once and reused when the view is rebuilt. The
 * current page is saved in onDestroyView and set again in onActivityCreated.
 */
package com.garbetix.app.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.PublishDateAct;
import com.garbetix.app.R;
import com.garbetix.app.adapter.TabFragPageStateAdapter;
import com.garbetix.app.widget.CustomViewPager;

public class DiscoverFragment extends Fragment {
	
	/**
	 * Kept across view rebuilds so the same adapter and its child fragment manager are used again.
	 */
	private DiscoverAdapter pagerAdapter;
	/**
	 * Starts at 0 and is refreshed only when the view is destroyed.
	 */
	private int currentPage;

	@InjectView(R.id.pager)
	CustomViewPager mPagerV;
	
	@OnClick(R.id.publish)
	void publishDate() {
		PublishDateAct.openPublish(getActivity());
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the pager already has its adapter when the saved page is
		// set.
		mPagerV.setCurrentItem(currentPage);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.frag_discover, container, false);
		ButterKnife.inject(this, content);
		
		if (pagerAdapter == null) {
			pagerAdapter = new DiscoverAdapter(this, getChildFragmentManager());
		}
		mPagerV.setAdapter(pagerAdapter);
		// Passes false to the pager's setPagingEnable.
		mPagerV.setPagingEnable(false);
		
		return content;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		this.currentPage = mPagerV.getCurrentItem();
	}
	
	static class DiscoverAdapter extends TabFragPageStateAdapter {
		
		final DiscoverFragment fragment;

		public DiscoverAdapter(DiscoverFragment discoverFragment,
				FragmentManager fm) {
			super(fm);
			this.fragment = discoverFragment;
		}

		@Override
		public Fragment createFragment(int position) {
			// Returns a new TravelDateFragment whatever the position, since getCount reports one
			// page.
			Fragment frag = TravelDateFragment.newInstance();
			return frag;
		}

		@Override
		public int getCount() {
			return 1;
		}
	}
}
