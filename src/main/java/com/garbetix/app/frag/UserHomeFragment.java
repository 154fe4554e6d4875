/*
 * Shows a user's profile: a header with background, avatar, level, city and four counters, above a
 * carousel whose tab indicator drives a non-swipeable pager of photo-grid, photo-list and info
 * child fragments. loadData decides whether a login is needed and then reuses the cached UserPage
 * or starts UserHomeTask through fetchUser. The result reaches bindUserPage and updateViews, as do
 * pages restored from saved state or delivered by the update broadcast. Child fragments are
 * configured only after both the carousel has been measured and a page has been bound. userId and
 * username identify whose page to load and are overwritten by each bound page.
 */
package com.garbetix.app.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.BaseActivity;
import com.garbetix.app.LoginAct;
import com.garbetix.app.PhotoAct;
import com.garbetix.app.R;
import com.garbetix.app.SettingAct;
import com.garbetix.app.UserFansAct;
import com.garbetix.app.UserFollowAct;
import com.garbetix.app.UserInfoAct;
import com.garbetix.app.UserTravelDateAct;
import com.garbetix.app.adapter.TabFragPageStateAdapter;
import com.garbetix.app.model.UserPage;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.task.UserHomeTask;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.MeasureViewUtil;
import com.garbetix.app.widget.CustomViewPager;
import com.garbetix.app.widget.HorizontalTabLayout;
import com.garbetix.app.widget.carousel.HorizonCarousel;

public class UserHomeFragment extends Fragment {


	/**
	 * Tab selected when the view was last destroyed, reapplied in onActivityCreated after the view
	 * is rebuilt.
	 */
	private int tabIndex = 0;
	/**
	 * -1 means no id was set, which loadData treats as the logged-in user's own page.
	 */
	private int userId = -1;
	/**
	 * Cached page reused by loadOrFetch unless a reload is asked for; also saved across
	 * instance-state restores.
	 */
	public UserPage userPage = null;
	/**
	 * Created lazily in fetchUser and deactivated and dropped in onDestroyView, so each new view
	 * builds a fresh listener.
	 */
	private TaskListener taskListener = null;
	private String imgUrl;
	
	/**
	 * Pager positions used by createFragment; any other position gets the info fragment.
	 */
	public final int tabPhotoGrid = 0;
	public final int tabPhotoList = 1;
	public final int tabInfo = 2;
	
	@InjectView(R.id.lay_login_first)
	View lay_login_first;
	
	@InjectView(R.id.btn_back)
	Button btn_back;
	
	@InjectView(R.id.btn_more)
	Button btn_more;

	@InjectView(R.id.btn_setting)
	Button btn_setting;

	@InjectView(R.id.iv_head)
	ImageView iv_head;

	@InjectView(R.id.iv_bg)
	View iv_bg;

	@InjectView(R.id.tv_level)
	TextView tv_level;

	@InjectView(R.id.tv_title)
	TextView tv_title;

	@InjectView(R.id.tv_city)
	TextView tv_city;

	@InjectView(R.id.tv_follow)
	TextView tv_follow;

	@InjectView(R.id.tv_fans)
	TextView tv_fans;

	@InjectView(R.id.tv_like)
	TextView tv_like;
	
	@InjectView(R.id.tv_date)
	TextView tv_date;
	
	@InjectView(R.id.mCarousel)
	HorizonCarousel mCarousel;

	@InjectView(R.id.mPagerV)
	CustomViewPager mPagerV;
	
	HorizontalTabLayout tabLayout;
	public int viewWidth;
	public int viewHeight;
	/**
	 * Set while a UserHomeTask is running so fetchUser never starts a second one; cleared in
	 * onResult.
	 */
	boolean loading = false;
	/**
	 * measured and infoLoaded together gate updateFragments.
	 */
	boolean measured = false;
	private boolean infoLoaded = false;
	private MyFragmentAdapter pagerAdapter;
	
	private void bindUserPage(UserPage userPage){
		this.userPage = userPage;
		updateViews();
	}
	
	// Another user's page loads directly; the own page needs a login first.
	private void loadData(boolean reload){
		// Without a username, identity is by id: with login id 7, a set userId of 12 loads
		// directly, while -1 or 7 adopts 7 and requires login.
		if(TextUtils.isEmpty(username)){
			int userId = UserPreference.getUserId(getActivity());
			if(this.userId != -1 && this.userId != userId){
				loadOrFetch(reload);
			}else{
				this.userId = userId;
				checkLogin(reload);
			}
		}else{
			// This local shadows the field; the comparison uses the field set by setUsername.
			String username = UserPreference.getUserName(getActivity());
			if(this.username.equals(username)){
				checkLogin(reload);
			}else {
				loadOrFetch(reload);
			}
		}
	}
	
	private void checkLogin(boolean reload){
		if(UserPreference.isLoggedIn(getActivity())){
			loadOrFetch(reload);
		}else{
			lay_login_first.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadOrFetch(boolean reload){
		lay_login_first.setVisibility(View.INVISIBLE);
		// refresh clears userPage first, so it always fetches.
		if(reload || userPage == null){
			fetchUser();
		}else{
			bindUserPage(userPage);
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tabLayout.setCurrentItem(tabIndex);
		loadData(false);
		// The callback delivers the carousel's measured size; updateFragments then proceeds only
		// if a page is also bound.
		new MeasureViewUtil(getActivity(), mCarousel, new MeasureViewUtil.PreDrawListener() {
			
			@Override
			public void onMeasured(int oWidth, int oHeight) {
				viewWidth = oWidth;
				viewHeight = oHeight;
				measured = true;
				
				updateFragments();
			}
		});
	}

	private void reset(){
		// Clearing username and userId too means the next loadData treats the page as the
		// logged-in user's own.
		userPage = null;
		username = null;
		userId = -1;
		infoLoaded = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		// Registered here and unregistered in onDestroy, so the receiver outlives view recreation.
		filter.addAction("com.garbetix.app_action_uinfo_updated");
		((BaseActivity) getActivity()).registerAppReceiver(updateReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_user_home, container, false);
		ButterKnife.inject(this, view);
		// A freshly inflated view must be measured again before child fragments get sizes.
		measured = false;
		tabLayout = mCarousel.getTabIndicator();
		// The adapter is kept across view recreation so the same child fragment set is reused.
		if(pagerAdapter == null){
			pagerAdapter = new MyFragmentAdapter(getChildFragmentManager());
		}
		// Paging is disabled, so pages change only through the tab indicator.
		mPagerV.setPagingEnable(false);
		mPagerV.setOffscreenPageLimit(3);
		mPagerV.setAdapter(pagerAdapter);
		tabLayout.setViewPager(mPagerV);
		tabLayout.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Once scrolling settles, the carousel is scrolled to match the selected tab.
				if(arg0 == ViewPager.SCROLL_STATE_IDLE){
					mCarousel.scrollToTab(1, tabLayout.getCurrentItem());
				}
			}
		});
		if(savedInstanceState != null){
			// bindUserPage with a null page changes nothing, since updateViews checks for null.
			bindUserPage((UserPage)savedInstanceState.getSerializable(stateKey));
		}
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((BaseActivity) getActivity()).unregisterAppReceiver(updateReceiver);
	}
	
	@Override
	public void onDestroyView() {
		// Saves the tab for the next view and detaches the pending result from this view's
		// listener.
		tabIndex = tabLayout.getCurrentItem();
		if (taskListener != null) {
			taskListener.deactivate();
			taskListener = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// May store null when nothing has been loaded yet.
		outState.putSerializable(stateKey, userPage);
	}
	
	private String username;
	private final String stateKey = "userHome";
	
	private void fetchUser() {
		if (!loading) {
			loading = true;
			((BaseActivity) getActivity()).showLoadingDialog();
			if (taskListener == null) {
				taskListener = new TaskListener() {

					@Override
					public void onResult(boolean success, Bundle args) {
						// The flag and dialog are cleared before checking success, so a failure
						// still allows a later retry.
						loading = false;
						((BaseActivity) getActivity()).dismissLoadingDialog();
						if (success) {
							UserPage userPage = (UserPage) args
									.getSerializable("activity_user_info");
							bindUserPage(userPage);
						} else {
							AppUtils.showGenericError(getActivity());
						}
					}
				};
			}
			// Both identifiers are passed; whichever was set by the caller or by the last bound
			// page is used.
			new UserHomeTask(getActivity(), taskListener, userId, username)
					.execute();
		}
	}
	
	final void updateViews(){
		if(userPage != null){
			// Prevents touching views when the fragment is detached.
			if(isDetached()){
				return;
			}
			String local_bg = userPage.getLocal_bg();
			// A numeric local background is parsed to pick a badge icon: "3" gives
			// getBadgeIcon(3), while an unparsable value leaves 0; otherwise the remote background
			// URL is shown.
			if(!TextUtils.isEmpty(local_bg)){
				int resId = 0;
				try {
					resId = Integer.parseInt(local_bg);
				} catch (Exception e) {
				}
				int badgeIcon = AppUtils.getBadgeIcon(resId);
				AsyncImage.displayDrawableOnView(getActivity(), badgeIcon, iv_bg);
			}else{
				String bg = userPage.getBg();
				AsyncImage.displayUrlOnView(getActivity(), bg, iv_bg);
			}
			// Full-size image opened by the avatar click; the small image is what gets displayed.
			imgUrl = userPage.getImg();
			String small_img = userPage.getSmall_img();
			AsyncImage.displayUrlRoundedCircle(getActivity(), small_img, iv_head);
			int level = userPage.getLevel();
			String lv = getResources().getString(R.string.lv , level);
			tv_level.setText(lv);
			// Sex 0 selects the male level background.
			if(userPage.getSex() == 0){
				tv_level.setBackgroundResource(R.drawable.shape_lv_bg_male);
			}else{
				tv_level.setBackgroundResource(R.drawable.shape_lv_bg);
			}
			
			// Stored so later loads identify this profile by name.
			username = userPage.getUsername();
			tv_title.setText(username);
			
			String city = userPage.getCity();
			if(TextUtils.isEmpty(city)){
				tv_city.setText(R.string.where_goer_no);
			}else{
				String province = userPage.getProvince();
				// Province and city are joined with a tab only when they differ: "A" and "B" give
				// "A\tB", "A" and "A" give "A".
				if(!TextUtils.isEmpty(province) && !city.equals(province)){
					city = province + "\t" + city;
				}
				tv_city.setText(city);
			}
			
			tv_follow.setText(String.valueOf(userPage.getFollowing_amount()));
			tv_fans.setText(String.valueOf(userPage.getFollowers_amount()));
			tv_like.setText(String.valueOf(userPage.getNote_likes()));
			tv_date.setText(String.valueOf(userPage.getYueyou_amount()));
			// Own page shows settings; others show back and more. Neither branch hides the other
			// buttons.
			userId = userPage.getId();
			if(userId == UserPreference.getUserId(getActivity())){
				btn_setting.setVisibility(View.VISIBLE);
			}else{
				btn_back.setVisibility(View.VISIBLE);
				btn_more.setVisibility(View.VISIBLE);
			}
			
			if(getActivity() instanceof UserInfoAct){
				((UserInfoAct) getActivity()).bindUserPage(userPage);
			}
			// Marks data as bound so updateFragments can pass the user id to the photo tabs.
			infoLoaded = true;
			updateFragments();
		}
	}
	
	public void refresh(){
		reset();
		loadData(true);
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}
	
	@OnClick(R.id.btn_login)
	void login(){
		LoginAct.start(getActivity());
	}
	
	public void updateFansCount(int count){
		// Only the label changes; userPage keeps its old follower count.
		tv_fans.setText(String.valueOf(count));
	}
	
	@OnClick(R.id.iv_head)
	void onHeadClick(){
		// Nothing happens until a page with an image has been bound.
		if(!TextUtils.isEmpty(imgUrl)){
			PhotoAct.openDownloadable(getActivity(), imgUrl);
		}
	}
	
	@OnClick(R.id.btn_back)
	void onBack(){
		getActivity().finish();
	}
	
	@OnClick(R.id.btn_more)
	void showMenu(){
		// The option menu exists only when hosted by UserInfoAct.
		if(getActivity() instanceof UserInfoAct){
			((UserInfoAct) getActivity()).showOptionDialog();
		}
	}
	
	@OnClick(R.id.btn_setting)
	void onSetting(){
		SettingAct.start(getActivity(), userPage);
	}
	
	@OnClick(R.id.lay_follow)
	void onFollowClick(){
		UserFollowAct.start(getActivity(), userId);
	}
	
	@OnClick(R.id.lay_fans)
	void onFansClick(){
		UserFansAct.start(getActivity(), userId);
	}
	
	@OnClick(R.id.lay_like)
	void onLikeClick(){
		
	}
	
	@OnClick(R.id.lay_date)
	void onDateClick(){
		UserTravelDateAct.start(getActivity(), userId);
	}
	
	/**
	 * Page count comes from the tab layout, so tabs and pages stay in step.
	 */
	class MyFragmentAdapter extends TabFragPageStateAdapter {
		
		public MyFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabLayout.getTabSize();
		}

		@Override
		public Fragment createFragment(int position) {
			if (position == tabPhotoGrid) {
				return new UserPhotoGridFrag();
			}else if (position == tabPhotoList) {
				return new UserPhotoListFrag();
			}
			return new UserInfoFragment();
		}
	}
	
	void updateFragments(){
		// Runs from both the measure callback and updateViews; whichever happens last does the
		// work. Photo tabs get the user id and header size, and the info tab gets the size only.
		if(pagerAdapter != null && measured && infoLoaded){
			for(int i = 0; i < pagerAdapter.getCount(); i++){
				Fragment fragment = pagerAdapter.getFragment(i);
				if(fragment != null){
					if(fragment instanceof UserPhotoListFrag){
						((UserPhotoListFrag) fragment).setUserId(userId);
						((UserPhotoListFrag) fragment).setHeaderSize(viewWidth, viewHeight);
					}else if(fragment instanceof UserInfoFragment){
						((UserInfoFragment) fragment).applyLayoutSize(viewWidth, viewHeight);
					}else if(fragment instanceof UserPhotoGridFrag){
						((UserPhotoGridFrag) fragment).setUserId(userId);
						((UserPhotoGridFrag) fragment).setHeaderSize(viewWidth, viewHeight);
					}
				}
			}
		}
	}
	
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.garbetix.app_action_uinfo_updated".equals(action)) {
				// The extra is keyed by the action string itself; the cache is replaced even when
				// detached, but views update only when attached.
				UserPage serializableExtra = (UserPage) intent
						.getSerializableExtra(action);
				userPage = serializableExtra;
				if(!isDetached()){
					updateViews();
				}
			}
		}
	};
	
}
