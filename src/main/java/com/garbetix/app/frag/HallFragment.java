/*
 * Hosts a tab strip bound to a ViewPager of HallNoteFragment pages, one per title in the hall_tabs
 * string array. The titles and adapter are kept in fields across view recreation. The selected tab
 * is remembered in onDestroyView and reapplied in onActivityCreated. onSaveInstanceState stores
 * each existing child page under its adapter tag, and onCreateView looks those pages up again by
 * tag when state is restored. Two header buttons open the filter and publish screens.
 */
package com.garbetix.app.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garbetix.app.CircleFilterAct;
import com.garbetix.app.PublishAct;
import com.garbetix.app.R;
import com.garbetix.app.adapter.TabFragmentPageAdapter;
import com.garbetix.app.inter.TabSource;
import com.garbetix.app.widget.RectangleTab;

import java.util.Arrays;
import java.util.List;

public class HallFragment extends Fragment implements View.OnClickListener {
	/**
	 * Loaded once in onCreateView before the adapter is attached, because getCount and
	 * getTabTitles read it.
	 */
	private CharSequence[] HALL_TAB = null;
	private RectangleTab mRectangleTab = null;
	private HallAdapter mAdapter = null;
	private ViewPager mPagerV = null;
	/**
	 * Kept only in the field, not in the saved bundle, so it falls back to 0 when the fragment
	 * instance itself is recreated.
	 */
	private int currentPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_hall, container, false);
		
		view.findViewById(R.id.btn_circle_filter).setOnClickListener(this);
		view.findViewById(R.id.btn_write_circle).setOnClickListener(this);
		
		mRectangleTab = (RectangleTab)view.findViewById(R.id.rectangle_tab);
		
		mPagerV = (ViewPager)view.findViewById(R.id.pager);
		
		if(HALL_TAB == null){
			HALL_TAB = getActivity().getResources().getStringArray(R.array.hall_tabs);
		}
		
		if(mAdapter == null){
			// Uses the child fragment manager, so the pages are nested fragments owned by this
			// one; the adapter is reused when the view is rebuilt.
			mAdapter = new HallAdapter(getChildFragmentManager());
		}
		
		if(savedInstanceState != null){
			FragmentManager fragManager = getChildFragmentManager();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				String tag = mAdapter.findTag(i);
				Fragment frag = fragManager.getFragment(savedInstanceState, tag);
				if(frag != null){
					fragManager.saveFragmentInstanceState(frag);
				}
			}
		}
		
		mPagerV.setAdapter(mAdapter);
		mRectangleTab.bindViewPager(mPagerV);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The tab was bound to the pager in onCreateView, so the remembered position can be
		// applied here.
		mRectangleTab.setCurrentItem(currentPosition);
	}
	@Override
	public void onDestroyView() {
		// Read before super.onDestroyView() while the tab view is still available.
		currentPosition = mRectangleTab.getCurrentItem();
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// mAdapter is still null if the view was never created, in which case nothing is stored.
		if(outState != null && mAdapter != null){
			FragmentManager fragManager = getChildFragmentManager();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				String tag = mAdapter.findTag(i);
				Fragment frag = fragManager.findFragmentByTag(tag);
				if(frag != null){
					fragManager.putFragment(outState, tag, frag);
				}
			}
			
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_circle_filter:
			CircleFilterAct.callMe(getActivity());
			break;
		case R.id.btn_write_circle:
			PublishAct.callMeForDynamic(getActivity());
			break;
		}
	}
	
	private class HallAdapter extends TabFragmentPageAdapter implements TabSource{

		public HallAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			HallNoteFragment frag = new HallNoteFragment();
			if(position == 0){
				frag.setType(HallNoteFragment.HallNoteType.Hot);
			}else if(position == 1){
				frag.setType(HallNoteFragment.HallNoteType.All);
			}else{
				frag.setType(HallNoteFragment.HallNoteType.Near);
			}
			return frag;
		}

		@Override
		public int getCount() {
			// The number of pages always equals the number of tab titles.
			return HALL_TAB.length;
		}

		@Override
		public List<CharSequence> getTabTitles() {
			
			return Arrays.asList(HALL_TAB);
		}
	}

}
