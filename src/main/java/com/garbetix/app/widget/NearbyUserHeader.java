/*
 * Pages a list of users through a ViewPager, with a circle indicator for the pages and a progress
 * bar that is hidden once data arrives. setData copies the users into mList and tells the inner
 * adapter to rebuild. The adapter cuts mList into one slice per page and wraps each slice in a
 * NearbyUserPanel, whose grid view becomes the page. Page 0 has a fake entry in its first cell, so
 * it holds three users and every later page holds four. Each panel takes mListener when it is
 * built, so a listener set later reaches only pages built after that.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.garbetix.app.R;
import com.garbetix.app.model.User;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class NearbyUserHeader extends FrameLayout{

	private ProgressBar pBar = null;
	private ViewPager mPagerV = null;
	private CirclePageIndicator mIndicator = null;
	private List<User> mList = new ArrayList<User>();
	private NearbyUserAdapter mAdapter = null;
	private NearbyUserPanel.Listener mListener = null;

	private class NearbyUserAdapter extends PagerAdapter{

		/**
		 * Counts pages as ceil((users + 1) / NearbyUserPanel.count), where the +1 is the fake
		 * cell. For example, 7 users give ceil(8 / 4) = 2 pages, and an empty list gives no pages.
		 */
		@Override
		public int getCount() {
			//the first page holds the fake item plus 3 users
			return mList != null && !mList.isEmpty() ? 
				(int) Math.ceil((mList.size() + 1) / (double) NearbyUserPanel.count) : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
		 * panels built from old data are replaced after setData.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			boolean isFakeFirst = false; 
			int start;
			int end;
			// Page 0 takes users [0, 3), and page p takes [4p - 1, 4p + 3). For example, page 1 is
			// [3, 7) and page 2 is [7, 11). end is clamped to the list size, so a short last page
			// gets fewer users.
			if (position == 0) {
				isFakeFirst = true;
				start = position * 3;
				end = (position + 1) * 3;
				if (mList.size() <= end) {
					end = mList.size();
				}
			} else {
				start = position * 4 - 1;
				end = (position + 1) * 4 - 1;
				//prevent out of bounds
				if (mList.size() <= end) {
					end = mList.size();
				}
			}
			// The panel gets its own copy of the slice, not a view backed by mList.
			List<User> userList = new ArrayList<User>(mList.subList(start, end));
			NearbyUserPanel panel = new NearbyUserPanel(getContext(), userList);
			panel.fakeFirst(isFakeFirst);
			panel.setListener(mListener);
			container.addView(panel.getView());
			// The grid view is also the page key, which fits the identity check in
			// isViewFromObject and lets destroyItem remove it.
			return panel.getView();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View)object);
			}
		}
	}
	
	public NearbyUserHeader(Context context) {
		this(context, null);
	}

	public NearbyUserHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	void init(Context context) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.nearby_user_header, this);
		pBar = (ProgressBar) findViewById(R.id.progressbar);
		mPagerV = (ViewPager) findViewById(R.id.pager);
		mIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
		mAdapter = new NearbyUserAdapter();
		// The adapter is set on the pager before the indicator is attached, because the indicator
		// reads the pager's adapter when it is attached.
		mPagerV.setAdapter(mAdapter);
		mIndicator.setViewPager(mPagerV);
	}
	
	/**
	 * Replaces the contents of mList in place, since the adapter reads that field. list must not
	 * be null because addAll is called on it.
	 */
	public void setData(List<User> list) {
		mList.clear();
		mList.addAll(list);
		mAdapter.notifyDataSetChanged();
		pBar.setVisibility(View.INVISIBLE);
	}
	
	public int getCurrentItem() {
		return mPagerV.getCurrentItem();
	}
	
	/**
	 * Moves the page through the indicator, so the pager and the dots change together.
	 * getCurrentItem reads the pager directly.
	 */
	public void setCurrentItem(int item) {
		mIndicator.setCurrentItem(item);
	}
	
	public void setListener(NearbyUserPanel.Listener listener) {
		mListener = listener; 
	}
}
