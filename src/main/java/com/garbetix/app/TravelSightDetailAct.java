/*
 * Shows one sightseeing entry, fetched by id or by city name depending on which extra the caller
 * set. onCreate builds the photo pager and three fragment tabs, then requests the sight from the
 * server. The response fills the title, the uppercased English name and the photo pager. Only
 * after the tab container has been measured are its size and the sight's id or name pushed into
 * each tab fragment, so the fragments are set up once both the data and the size exist.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.SightPhotoAdapter;
import com.garbetix.app.adapter.TabFragPageAdapter;
import com.garbetix.app.frag.SightTagFragment;
import com.garbetix.app.frag.SightTravelDateFrag;
import com.garbetix.app.frag.SightUserListFragment;
import com.garbetix.app.frag.UserListFragment;
import com.garbetix.app.inter.TabSource;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.Sight;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.MeasureViewUtil;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.SightResponse;
import com.garbetix.app.widget.HorizontalTextTab;
import com.garbetix.app.widget.carousel.HoriTextTabCarouselContainer;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class TravelSightDetailAct extends BaseActivity {
	
	private View headerView;
	private TextView nameText;
	private TextView enNameText;
	private CirclePageIndicator pageIndicator = null;
	private ViewPager photoPager = null;
	private SightPhotoAdapter photoAdapter;
	/**
	 * Backing list shared with photoAdapter; photos are added to it and the adapter is notified,
	 * and the list is never replaced.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	
	private ViewPager tabPager = null;
	private MyFragmentPageAdapter tabAdapter =null;
	public HoriTextTabCarouselContainer tabContainer = null;
	HorizontalTextTab tabIndicator = null;
	List<CharSequence> tabTitles = new ArrayList<CharSequence>();
	
	/**
	 * Page positions; they must follow the order in which afterSetContentView adds the titles.
	 */
	public final int tabTag = 0;
	public final int tabDate = 1;
	public final int tabUser = 2;
	
	/**
	 * Measured size of the tab container, passed to each fragment as its header size.
	 */
	public int viewWidth;
	public int viewHeight;
	private final String category = "sight";

	/**
	 * Set by showSight before the fragments are set up; cancelRequests reads its id and name.
	 */
	private Sight sight;

	public static void startById(Activity activity, int id) {
		Intent intent = new Intent(activity, TravelSightDetailAct.class);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}
	
	public static void startByCity(Activity activity, String city) {
		Intent intent = new Intent(activity, TravelSightDetailAct.class);
		intent.putExtra("city", city);
		activity.startActivity(intent);
	}
	
	/**
	 * Builds the three tab titles and the tab pager. The adapter's count is the title count, so
	 * the titles are added before setAdapter.
	 */
	void afterSetContentView() {
		Resources resources = getResources();
		CharSequence title = resources.getString(R.string.tags);
		tabTitles.add(title);
		title = resources.getString(R.string.last_travel_date);
		tabTitles.add(title);
		title = resources.getString(R.string.local_only);
		tabTitles.add(title);
		tabContainer = (HoriTextTabCarouselContainer) findViewById(R.id.layout_tab_container);
		tabPager = (ViewPager) findViewById(R.id.pager);
		tabAdapter = new MyFragmentPageAdapter(this, getSupportFragmentManager());
		tabPager.setAdapter(tabAdapter);
		// With three pages and an offscreen limit of 3, every page stays alive once created, so
		// cancelRequests can reach all fragments.
		tabPager.setOffscreenPageLimit(3);
		tabIndicator = tabContainer.getTabIndicator();
		tabIndicator.setViewPager(tabPager);
		tabIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
				super.onPageScrollStateChanged(state);
				// When a swipe settles, the tab container is scrolled to the current tab; 100 is
				// passed unchanged to scrollToTab.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					tabContainer.scrollToTab(100, tabIndicator.getCurrentItem());
				}
			}
		});
		tabIndicator.setCurrentItem(0);
	}
	
	class MyFragmentPageAdapter extends TabFragPageAdapter implements TabSource {
		final TravelSightDetailAct activity;
		public MyFragmentPageAdapter(TravelSightDetailAct activity, FragmentManager fm) {
			super(fm);
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.tabTitles.size();
		}

		/**
		 * Any position other than tabDate and tabUser, including tabTag, gets the tag fragment.
		 */
		@Override
		public Fragment createFragment(int position) {
			if (position == tabDate) {
				return new SightTravelDateFrag();
			} else if (position == tabUser) {
				return new SightUserListFragment();
			}
			return new SightTagFragment();
		}
		@Override
		public List<CharSequence> getTabTitles() {
			return activity.tabTitles;
		}
	}
	
	/**
	 * Loads the sight by id: the URL is URL_SIGHT followed by the id, with the stored user key
	 * added as "ak". Success goes to showSight and failure shows a generic error; the loading
	 * dialog closes either way.
	 */
	void shareToWeChat(int sight_id) {
		showLoadingDialog();
		String url = APPConstant.URL_SIGHT+sight_id;
		String aKey = UserPreference.getUserKey(getApplicationContext());
		Uri.Builder builder =  Uri.parse(url).buildUpon();			
		builder.appendQueryParameter("ak", aKey);
		url = builder.toString();
		addRequest(new BasicRequest(url, SightResponse.class, new Response.Listener<SightResponse>() {
			@Override
			public void onResponse(SightResponse response) {
				dismissLoadingDialog();
				boolean isSuccessful = AppUtils.handleResponse(getApplicationContext(), response);
				if (isSuccessful) {
					Sight sight = response.getData().getSightseeing();
					showSight(sight);
				}
			}},
			new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
				AppUtils.showGenericError(getApplicationContext());
			}
		}), "loadSightInfoById");
	}
	
	/**
	 * Same as the id lookup, but against URL_SIGHT + "local" with "ak" and "city" parameters, and
	 * queued under its own tag.
	 */
	void makeUniqueTag(String city) {
		showLoadingDialog();
		String url = APPConstant.URL_SIGHT+"local";
		String aKey = UserPreference.getUserKey(getApplicationContext());
		Uri.Builder builder =  Uri.parse(url).buildUpon();			
		builder.appendQueryParameter("ak", aKey);
		builder.appendQueryParameter("city", city);
		
		url = builder.toString();
		
		addRequest(new BasicRequest(url, SightResponse.class, new Response.Listener<SightResponse>() {
			@Override
			public void onResponse(SightResponse response) {
				dismissLoadingDialog();
				boolean isSuccessful = AppUtils.handleResponse(getApplicationContext(), response);
				if (isSuccessful) {
					Sight sight = response.getData().getSightseeing();
					showSight(sight);
				}
			}},
			new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
				AppUtils.showGenericError(getApplicationContext());
			}
		}), "loadSightInfoByCity");
	}
	
	/**
	 * A null sight is ignored and the screen stays empty. Name fields are set only when non-empty,
	 * so an empty name leaves the layout's text in place.
	 */
	void showSight(Sight sight) {
		if (sight == null) {
			return ;
		}
		this.sight = sight;
		String name = sight.getName();
		if (!TextUtils.isEmpty(name)) {
			nameText.setText(name);
		}
		String en_name = sight.getEn_name();
		if (!TextUtils.isEmpty(en_name)) {
			en_name = en_name.toUpperCase();
			enNameText.setText(en_name);
		}
		List<Photo> photos = sight.getPhotos();
		if (photos != null && !photos.isEmpty()) {
			// Photos are appended to the shared list, so each call adds to what is already shown.
			this.photos.addAll(photos);
			photoAdapter.notifyDataSetChanged();
		}
		
		// Fragment setup waits for the tab container's measured size; the callback stores that
		// size and then sets up the fragments.
		MeasureViewUtil.PreDrawListener l = new MeasureViewUtil.PreDrawListener() {
			@Override
			public void onMeasured(int width, int height) {
				viewWidth = width;
				viewHeight = height;
				cancelRequests();
			}
			
		};
		new MeasureViewUtil(this.getApplicationContext(), tabContainer, l);
	}
	
	/**
	 * For each fragment the adapter returns, passes the sight and the header size. The user list
	 * gets the Local user type with the sight id, and the date and tag fragments get the sight
	 * name as their city. Fragments returned as null are skipped. sight must already be set.
	 */
	void cancelRequests() {
		if (tabAdapter != null) {
			for (int i = 0; i < tabAdapter.getCount(); i++) {
				Fragment f = tabAdapter.getFragment(i);
				if (f != null) {
					if (f instanceof SightUserListFragment) {
						SightUserListFragment fragment = (SightUserListFragment) f;
						fragment.setUserTypeWithRequestId(UserListFragment.UserType.Local, sight.getId());
						((SightUserListFragment) f).addHeader(viewWidth, viewHeight);
					} else if (f instanceof SightTravelDateFrag) {
						((SightTravelDateFrag) f).setCity(sight.getName());
						((SightTravelDateFrag) f).addHeader(viewWidth, viewHeight);
					} else if (f instanceof SightTagFragment) {
						((SightTagFragment) f).setCity(sight.getName());
						((SightTagFragment) f).addHeader(viewWidth, viewHeight);
					}
				}	
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.ic_back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sight_detail);
		headerView = findViewById(R.id.layout_activity_header);
		
		nameText = (TextView) findViewById(R.id.text_activity_title);
		enNameText = (TextView) findViewById(R.id.text_sub_title);
		photoPager = (ViewPager) findViewById(R.id.pager_header);
		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator_header);
		photoAdapter = new SightPhotoAdapter(this.getApplicationContext(), photos);
		photoPager.setAdapter(photoAdapter);
		pageIndicator.setViewPager(photoPager);
		afterSetContentView();
		
		// A non-empty city extra wins; otherwise the id extra is used, which is 0 when absent.
		String city = getIntent().getStringExtra("city");
		if (!TextUtils.isEmpty(city)) {
			makeUniqueTag(city);
 		} else {
			int sightId = getIntent().getIntExtra("id", 0);
			shareToWeChat(sightId);	
 		}
	}

}
