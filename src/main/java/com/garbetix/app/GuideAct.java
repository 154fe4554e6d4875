/*
 * Shows a three-page swipeable intro in a ViewPager with a circle page indicator, then leaves it.
 * Leaving happens on a back press or on a left swipe of at least 100 pixels on the last page.
 * Either way, afterSetContentView records that the guide was seen, then opens the main tabs if a
 * user is logged in and the login screen if not, and finishes this activity.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.garbetix.app.preference.GuidePreference;
import com.garbetix.app.preference.UserPreference;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.IconPagerAdapter;

public class GuideAct extends BaseActivity {

	/**
	 * Starts the guide on top of the caller, which stays on the back stack unless it finishes
	 * itself.
	 */
	public static void start(Activity activity) {
		Intent starter = new Intent(activity, GuideAct.class);
		activity.startActivity(starter);
	}

	/**
	 * The guided flag is written before navigating because LoadingAct reads it and opens this
	 * guide only while it is unset. Finishing removes the guide from the back stack.
	 */
	void afterSetContentView() {
		GuidePreference.setGuided(getApplicationContext());
		if (UserPreference.isLoggedIn(getApplicationContext())) {
			MainTabAct.start(this);
		} else {
			LoginAct.start(this);
		}
		finish();
	}

	private CirclePageIndicator pageIndicator = null;
	ViewPager viewPager = null;
	GuideAdapter adapter = null;
	/**
	 * Each layout is one page, and the adapter takes its count and its per-position layout from
	 * this array, so adding an entry adds a page.
	 */
	int[] guideLayouts = { R.layout.guide_one, R.layout.guide_two,
			R.layout.guide_three };

	@Override
	public void onBackPressed() {
		// Back is treated like completing the guide rather than just closing it, so the user still
		// reaches login or the main tabs.
		afterSetContentView();
	}

	@Override
	public void onClick(View argView) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_act);

		viewPager = (ViewPager) findViewById(R.id.pager);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);

		// The adapter is set before the indicator is bound, since the indicator needs a pager that
		// already has an adapter.
		adapter = new GuideAdapter(this);
		viewPager.setAdapter(adapter);
		pageIndicator.setViewPager(viewPager);

		// a left swipe on the last page leaves the guide
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			// Kept between events so that the up event of a gesture can be compared with its down
			// event.
			float downX = 0;

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Only gestures that happen while the last page is showing are measured. On other
				// pages the events pass through untouched.
				if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
					switch (arg1.getAction()) {
					case MotionEvent.ACTION_DOWN:
						downX = arg1.getX();
						break;
					case MotionEvent.ACTION_UP:
						float currentX = arg1.getX();
						// A leftward drag gives a positive difference: down at x=400 and up at
						// x=280 gives 120, which is at least 100, so the guide is left. A
						// rightward drag is negative and only resets downX.
						if (downX - currentX >= 100) {
							afterSetContentView();
						} else {
							downX = 0;
						}
						break;
					}
				}
				// Returning false lets the ViewPager still receive every event, so normal paging
				// keeps working.
				return false;
			}
		});

		setLoginRequired(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Each page is a freshly inflated view that also serves as the page's key object. That is why
	 * isViewFromObject compares by identity and destroyItem removes the same object.
	 */
	class GuideAdapter extends PagerAdapter implements IconPagerAdapter {
		final GuideAct guideAct;

		GuideAdapter(GuideAct act) {
			guideAct = act;
		}

		@Override
		public int getIconResId(int argPosition) {
			// Every position uses the same selector drawable.
			return R.drawable.guide_indicator_selector;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object instanceof View) {
				container.removeView((View) object);
			}
		}

		@Override
		public int getCount() {
			return guideLayouts.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int layoutRes = guideLayouts[position];
			LayoutInflater inflater = LayoutInflater.from(guideAct);
			View view = inflater.inflate(layoutRes, container, false);
			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			return view == o;
		}
	}
}
