/*
 * Shows a grid of circles at the top and, below it, a tab-switched pager of note lists. The circle
 * list comes from the launching intent's "data" extra. If that extra is missing or empty, the list
 * is fetched with a GET request instead. Either way the list goes through setupTopCircle, which
 * refills the grid and then measures the carousel container. When the size is known,
 * notifyChildren passes the width and height to each HallNoteFragmentV3 page. The pager has one
 * page per hall_tabs entry and starts on index 1.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.CircleTopGridAdapter;
import com.garbetix.app.adapter.TabFragmentPageAdapter;
import com.garbetix.app.frag.HallNoteFragment;
import com.garbetix.app.frag.HallNoteFragmentV3;
import com.garbetix.app.inter.TabSource;
import com.garbetix.app.model.Circle;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.MeasureViewUtil;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CircleListResponse;
import com.garbetix.app.widget.HorizontalTextTab;
import com.garbetix.app.widget.carousel.HoriTextTabCarouselContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 圈子页面，头部是圈子列表，下面有tab切换不同的动态列表
 * 
 * @see CircleDynamicListAct
 *
 */
public class CircleAndDynamicAct extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private final String TAG = CircleAndDynamicAct.class.getName();

	/**
	 * Sends the list as the "data" extra so that onCreate can fill the grid at once, without a
	 * network request.
	 */
	public static void callMe(Activity act, ArrayList<Circle> list) {
		Intent i = new Intent(act, CircleAndDynamicAct.class);
		i.putExtra("data", list);
		act.startActivity(i);
	}

	/**
	 * With no extra, onCreate finds a null list and falls back to loadCircleData.
	 */
	public static void callMe(Activity act) {
		Intent i = new Intent(act, CircleAndDynamicAct.class);
		act.startActivity(i);
	}

	private GridView mGridV = null;
	private CircleTopGridAdapter mGridAdapter = null;
	/**
	 * The grid adapter holds this same list, so it is always refilled in place with clear then
	 * addAll and never replaced.
	 */
	private List<Circle> mList = new ArrayList<Circle>();

	private HorizontalTextTab mTab = null;
	private ViewPager mPagerV = null;

	/**
	 * Loaded from the hall_tabs resource; its length sets the page count, the offscreen limit and
	 * the tab titles.
	 */
	private CharSequence[] HALL_TAB = null;
	private HallAdapter mAdapter = null;
	public HoriTextTabCarouselContainer mContainer = null;
	/**
	 * Index of the first tab shown; HallAdapter maps index 1 to the All type.
	 */
	private int currentPosition = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_and_dynamic);
		findViewById(R.id.tv_fake_search).setOnClickListener(this);

		// init top grid view
		mGridV = (GridView) findViewById(R.id.grid_view);
		mGridAdapter = new CircleTopGridAdapter(this, mList);
		mGridV.setAdapter(mGridAdapter);
		mGridV.setOnItemClickListener(this);

		// init tab and carousel view
		mContainer = (HoriTextTabCarouselContainer) findViewById(R.id.carousel_container);
		mTab = mContainer.getTabIndicator();
		mPagerV = (ViewPager) findViewById(R.id.pager);

		HALL_TAB = getResources().getStringArray(R.array.hall_tabs);
		// An offscreen limit equal to the tab count keeps every page's fragment attached instead
		// of tearing down pages that are far from the current one.
		mPagerV.setOffscreenPageLimit(HALL_TAB.length);
		mAdapter = new HallAdapter(getSupportFragmentManager());
		mPagerV.setAdapter(mAdapter);

		mTab.setViewPager(mPagerV);

		mTab.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);

				// The container is re-scrolled only once a swipe has fully settled, using the tab
				// index that is current at that moment.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// 重置预定高度
					mContainer.scrollToTab(100,
							mTab.getCurrentItem());
				}
			}
		});

		// Must run after setViewPager and the adapter are set, otherwise there is no page to
		// select.
		mTab.setCurrentItem(currentPosition);

		// The cast is unchecked because the extra is read back only as Serializable.
		@SuppressWarnings("unchecked")
		ArrayList<Circle> tempList = (ArrayList<Circle>) getIntent()
				.getSerializableExtra("data");

		// The list is null when the activity was started with callMe(Activity); an empty list also
		// falls through to the network load.
		if (tempList != null && !tempList.isEmpty()) {
			setupTopCircle(tempList);
		} else {
			loadCircleData();
		}
	}

	// 计算容器高度
	public int headerWidth, headerHeight;

	/**
	 * Replaces the grid contents only when the list is non-null and non-empty, so a null or empty
	 * list keeps the old grid. Measurement still runs on every call, so each call sends the size
	 * to the pages again.
	 */
	void setupTopCircle(List<Circle> tempList) {
		if (tempList != null && !tempList.isEmpty()) {
			mList.clear();
			mList.addAll(tempList);
			mGridAdapter.notifyDataSetChanged();
		}

		new MeasureViewUtil(getApplicationContext(), mContainer,
				new MeasureViewUtil.PreDrawListener() {

					@Override
					public void onMeasured(int width, int height) {
						// Kept in public fields before the broadcast, so the last measured size
						// stays readable after notifyChildren returns.
						headerWidth = width;
						headerHeight = height;
						notifyChildren();
					}

				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_done:
			PublishAct.callMeForDynamic(this);
			break;
		case R.id.tv_fake_search:
			SearchDynamicAct.start(this);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped Circle is read through the parent's adapter rather than from mList.
		Circle item = (Circle) ((Adapter) parent.getAdapter())
				.getItem(position);
		CircleDynamicListAct.callMe(this, item);
	}

	/**
	 * Requests page 0 with up to 20 circles, with the stored user key sent as "ak". The request is
	 * tagged with TAG plus the method name.
	 */
	void loadCircleData() {
		showLoadingDialog();
		Uri.Builder builder = Uri.parse("https://api.travelapp.example/quan").buildUpon();
		String userkey = UserPreference.getUserKey(getApplicationContext());
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("pageIndex", String.valueOf(0));
		builder.appendQueryParameter("pageSize", String.valueOf(20));

		BasicRequest<CircleListResponse> request = new BasicRequest<CircleListResponse>(
				Request.Method.GET, builder.toString(),
				CircleListResponse.class,
				new Response.Listener<CircleListResponse>() {

					@Override
					public void onResponse(CircleListResponse response) {
						// The dialog is closed before handleResponse runs, so it closes even when
						// the response is rejected.
						dismissLoadingDialog();
						if (AppUtils.handleResponse(getApplicationContext(),
								response)) {
							// Passed on as is; setupTopCircle ignores a null or empty list but
							// still measures the header.
							List<Circle> list = response.getData().getQuan();
							setupTopCircle(list);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
					}
				});

		addRequest(request, TAG + "loadCircleData");
	}

	/**
	 * Walks every page index and sends the stored size to each page that is a HallNoteFragmentV3.
	 * A page with no fragment yet (null) is skipped.
	 */
	void notifyChildren() {
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				Fragment frag = mAdapter.findFragment(i);
				if (frag != null && frag instanceof  HallNoteFragmentV3) {
					((HallNoteFragmentV3) frag).onHeaderMeasured(headerWidth, headerHeight);
				}
			}
		}
	}

	/**
	 * Supplies both the page fragments and the tab titles, one page per HALL_TAB entry.
	 */
	private class HallAdapter extends TabFragmentPageAdapter implements
			TabSource {

		public HallAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// A new fragment is built on each call. Position 0 gives Hot, 1 gives All, and any
			// index of 2 or more gives Near.
			HallNoteFragmentV3 frag = new HallNoteFragmentV3();
			if (position == 0) {
				frag.setType(HallNoteFragment.HallNoteType.Hot);
			} else if (position == 1) {
				frag.setType(HallNoteFragment.HallNoteType.All);
			} else {
				frag.setType(HallNoteFragment.HallNoteType.Near);
			}
			return frag;
		}

		@Override
		public int getCount() {
			// HALL_TAB must be loaded before this adapter is set on the pager, as onCreate does;
			// otherwise this throws a NullPointerException.
			return HALL_TAB.length;
		}

		@Override
		public List<CharSequence> getTabTitles() {
			// Arrays.asList returns a fixed-size list backed by HALL_TAB.
			return Arrays.asList(HALL_TAB);
		}
	}
}
