/*
 * Hosts a tabbed pager of seven category lists for one city. The launching Intent's extras must
 * carry "index", the tab to open, and "city", which is shown as the page title. getItem copies all
 * the extras into each page's arguments, then overrides index and adds a category name taken from
 * dpCategoryArr at the same position. Page 1 gets a nearby-users fragment, and every other page
 * gets a business list fragment.
 */
package com.garbetix.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.garbetix.app.frag.BusinessListFragment;
import com.garbetix.app.frag.NearbyUsersListFragment;
import com.viewpagerindicator.TabPageIndicator;

public class BusinessListAct extends BaseActivity {

	/**
	 * Tab titles; their count sets the page count, so dpCategoryArr needs at least as many
	 * entries.
	 */
	public static final String[] TOP_TAB = { "景点", "旅友", "加油", "酒店", "美食", "娱乐", "购物" };

	private String[] dpCategoryArr = { "景点郊游", "旅友", "加油站", "酒店", "美食", "休闲娱乐", "购物" };
	private TabPageIndicator indicator = null;
	private ViewPager mPagerV = null;
	private BusinessListAdapter mAdapter = null;
	private Bundle bundle;
	private TextView pageTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.business_list);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		mPagerV = (ViewPager) findViewById(R.id.pager);
		mAdapter = new BusinessListAdapter(getSupportFragmentManager());
		mPagerV.setAdapter(mAdapter);
		indicator.setViewPager(mPagerV);
		// The extras must be present; getInt returns 0 when "index" is missing, which opens the
		// first tab.
		bundle = this.getIntent().getExtras();
		int curItem = bundle.getInt("index");
		pageTitle = (TextView) findViewById(R.id.id_page_title);
		// 设置当前页面
		indicator.setCurrentItem(curItem);
		String city = bundle.getString("city");
		pageTitle.setText(city);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				break;
			default:
				break;
		}
	}

	class BusinessListAdapter extends FragmentStatePagerAdapter {

		public BusinessListAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Bundle b = new Bundle();
			// Copies the launch extras, so each page also sees the city and any other keys the
			// caller passed.
			b.putAll(bundle);
			b.putInt("index", position);
			b.putString("category", dpCategoryArr[position]);
			if (position == 1) {
				return NearbyUsersListFragment.newInstance(b);
			}
			return BusinessListFragment.newInstance(b);
		}

		@Override
		public int getCount() {
			return TOP_TAB.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TOP_TAB[position];
		}

	}

}
