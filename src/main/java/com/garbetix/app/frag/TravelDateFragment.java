/*
 * Hosts the travel-date screen: a city label and button, a tab layout, and a pager of list
 * fragments. onViewCreated binds the views, restores the tab and city, adds the page listener and
 * creates the pager adapter once. loadData then attaches that adapter to the pager and the tabs. A
 * chosen city comes back through onActivityResult and goes to the page-0 list. onDestroyView saves
 * the tab before reset clears the views.
 */
package com.garbetix.app.frag;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.ChooseCityAct;
import com.garbetix.app.PublishDateAct;
import com.garbetix.app.R;
import com.garbetix.app.SearchDateAct;
import com.garbetix.app.model.Place;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.widget.TextTabLayout;

public class TravelDateFragment extends BaseFragment
{
	private final String TAG = TravelDateFragment.class.getCanonicalName();
	/**
	 * Ties the chooser started by onSwitchCity to its result in onActivityResult.
	 */
	private final int REQUEST_CODE_CITY = 16;
	
	int currentTab = 0;
	String cityName;
	
	@InjectView(R.id.tab)
	TextTabLayout mTab;
	@InjectView(R.id.pager)
	ViewPager mPagerV = null;
	private TravelDateFragment$MyTabFragmentAdapter pagerAdapter = null;
	@InjectView(R.id.tv_city)
	TextView tv_city;
	@InjectView(R.id.btn_switch_city)
	Button btnSwitchCity;
	
	public static TravelDateFragment newInstance()
	{
		return new TravelDateFragment();
	}
	
	@Override
	public int getLayoutId()
	{
		return R.layout.frag_travel_date;
	}

	@Override
	public void loadData()
	{
		// A recreated pager has no adapter, so the kept one is reattached and the tabs move back
		// to currentTab. Later calls on the same view change nothing.
		if (mPagerV.getAdapter() != pagerAdapter) {
			mPagerV.setAdapter(pagerAdapter);
			mTab.setViewPager(mPagerV);
			mTab.setCurrentItem(currentTab);
		}
	}
	
	@OnClick(R.id.btn_publish)
	void onPublishDate() {
		PublishDateAct.openPublish(getActivity());
	}
	
	@OnClick(R.id.btn_switch_city)
	void onSwitchCity() {
		ChooseCityAct.start(this, REQUEST_CODE_CITY);
	}
	
	@OnClick(R.id.btn_search)
	void onSearch() {
		SearchDateAct.start(getActivity());
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == FragmentActivity.RESULT_OK && requestCode == REQUEST_CODE_CITY) {
			Place place = (Place) data.getSerializableExtra("data");
			cityName = place.getName();
			tv_city.setText(cityName);
			// If no fragment is returned for page 0, the new name still reaches that page later,
			// because createFragment reads cityName.
			TravelDateListFrag fragment = (TravelDateListFrag) pagerAdapter.getFragment(0);
			if (null != fragment) {
				fragment.filterByCity(cityName);
			}
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The tab is read and the listener removed before ButterKnife.reset sets mTab and mPagerV
		// to null; in the other order both would be null here.
		currentTab = mTab.getCurrentItem();
		mPagerV.removeOnPageChangeListener(pageChangeListener);
		ButterKnife.reset(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_CURRENT_TAB, currentTab);
		outState.putString(KEY_CITY, cityName);
	}
	
	/**
	 * Keys are prefixed with the canonical class name, for example
	 * "com.garbetix.app.frag.TravelDateFragmentcurrentItem". TAG is declared earlier, so it is
	 * already set.
	 */
	private final String KEY_CURRENT_TAB = TAG + "currentItem";
	private final String KEY_CITY = TAG + "city";
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		ButterKnife.inject(this, view);
		
		// A saved bundle wins. Otherwise a city still held in memory, as when only the view was
		// recreated, is kept; only an empty one falls back to the stored location.
		if (savedInstanceState != null) {
			currentTab = savedInstanceState.getInt(KEY_CURRENT_TAB, currentTab);
			cityName = savedInstanceState.getString(KEY_CITY);
		} else if (TextUtils.isEmpty(cityName)) {
			cityName = LocationPreference.getCity(getActivity());
		}
		
		if (TextUtils.isEmpty(cityName)) {
			tv_city.setText(R.string.choose_city_name);
		} else {
			tv_city.setText(cityName);
		}
		
		// Added for each new view and removed in onDestroyView, so listeners do not pile up when
		// the view is created again.
		mPagerV.addOnPageChangeListener(pageChangeListener);
		if (null == pagerAdapter) {
			pagerAdapter = new TravelDateFragment$MyTabFragmentAdapter(this, getChildFragmentManager());
		}
	}
	
	private final ViewPager.SimpleOnPageChangeListener pageChangeListener = new TravelDateFragment$1(this);
}
