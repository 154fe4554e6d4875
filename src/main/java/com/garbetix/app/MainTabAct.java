/*
 * Main screen that hosts the bottom tab bar and routes app broadcasts to the message and user-home
 * tabs. onCreate builds the tab adapter, selects the starting tab, registers the broadcast
 * receiver, starts the XMPP service when the user is logged in and may show a guide overlay. The
 * receiver then forwards chat, system and session events to the message-tab fragment at index 3,
 * but only after checking that it exists and is attached. Location updates are requested on each
 * resume and dropped on pause or after the first fix. A second back press within three seconds
 * shuts the app down.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewStub;

import com.amap.api.location.LocationManagerProxy;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.UserHomeFragment;
import com.garbetix.app.inter.SimpleLocationListener;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.Group;
import com.garbetix.app.model.SysMsg;
import com.garbetix.app.preference.GuidePreference;
import com.garbetix.app.preference.NoticePreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.widget.BottomTab;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class MainTabAct extends BaseActivity implements BottomTab.Listener{

	private BottomTab bottomTab = null;

	private MainTabAct$MainTabAdapter tabAdapter = null;

	LocationManagerProxy locationManager = null;

	/**
	 * Created with the activity, so the same listener instance goes to both requestLocationData
	 * and removeUpdates.
	 */
	SimpleLocationListener locationListener = new MainTabAct$1(this);

	/**
	 * Time of the last back press that only showed the exit tip. It starts at 0, so the first
	 * press never exits.
	 */
	private long lastBackPressTime;

	// 初始化tab
	void selectTabFromIntent(Intent intent, int tabIndex) {
		// A "type" extra of 3 opens the message tab and refreshes its marker. Any other value,
		// including a missing extra read as 0, selects the caller's tabIndex.
		int type = intent.getIntExtra("type", 0);
		if (type == 3) {
			bottomTab.setTab(type);
			bottomTab.refreshTab(3);
		} else {
			bottomTab.setTab(tabIndex);
		}
	}

	static public void start(Activity act) {
		Intent intent = new Intent(act, MainTabAct.class);
		act.startActivity(intent);
	}

	final void afterSetContentView() {
		Context ct = getApplicationContext();
		// Called from onCreate and again after login or registration broadcasts; the service is
		// started only for a logged-in user.
		if (UserPreference.isLoggedIn(ct)) {
			AppUtils.startXmppService(this);
		}
	}

	@Override
	public boolean canSelectTab(int position) {
		// Returns true for position 2 after launching EditExpandPhotoAct, and true for 3 and 4
		// when UserPreference.checkLogin fails. It returns false for every other case.
		boolean toBeIntercepted = true;
		switch (position) {
		case 4:
		case 3:{
			if (UserPreference.checkLogin(getApplicationContext())) {
				toBeIntercepted = false;
			}
			break;
		}
		case 2: {
			EditExpandPhotoAct.start(this);
			break;
		}
		default: toBeIntercepted = false;
		}
		return toBeIntercepted;
	}

	/**
	 * Main Back函数.
	 * 应该直接退出App而非Activity的退出
	 */
	@Override
	public void onBackPressed() {
		// Example: presses at 10,000 ms and 12,500 ms are 2,500 ms apart, under 3,000, so the
		// second press exits. A gap of 3,000 ms or more only resets the timer and shows the tip
		// again.
		if (System.currentTimeMillis() - lastBackPressTime < 3000) {
			finish();
			// release resources
			MyApplication.getInstance().releaseResources();

			// The push service keeps running only if push notices are enabled.
			if (!NoticePreference.isNoticeEnabled(getApplicationContext(), "push")) {
				AppUtils.stopPushService(MainTabAct.this);
			}
			Intent intent = new Intent("com.garbetix.app_action_require_stop");
			startIntent(intent);
		} else {
			lastBackPressTime = System.currentTimeMillis();
			AppUtils.showToast(getApplicationContext(), R.string.one_more_tip);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_tab);

		// 初始化BottomTab
		bottomTab = (BottomTab) findViewById(R.id.bottom_tab);
		bottomTab.setBottomBarListener(this);
		// The adapter is built only once per activity instance and places tab fragments in
		// frag_container.
		if (tabAdapter == null) {
			tabAdapter = new MainTabAct$MainTabAdapter(this, getSupportFragmentManager(), R.id.frag_container);  // Fragment的第一次创建
		}

		selectTabFromIntent(getIntent(), 0);
		// 显示未读消息标记
		int userId = UserPreference.getUserId(getApplicationContext());
		// At startup the message tab gets a marker if any session is unread for the current user;
		// a count of 0 leaves it off.
		int unreadCount = DBManager.getInstance(getApplicationContext()).getSessionUnreadCount(userId);
		if (unreadCount > 0) {
			bottomTab.showMarker(3);
		}

		// The update check runs on any network, not only Wi-Fi, each time the screen is created.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.update(this);

		afterSetContentView();

		setSwipeBackEnabled(false);

		// Registers the app broadcast receiver; onDestroy unregisters it.
		cancelRequests();

		showCheckInDialog(false);

		// 显示引导栏
		boolean isGuideShow = GuidePreference.getPreference(this, "index");
		boolean isShow44 = GuidePreference.getPreference(this, "index_v4.4");
		// If the "index" guide is unseen, the overlay dismissed by MainTabAct$2 is shown. If only
		// "index_v4.4" is unseen, the one dismissed by MainTabAct$3 is shown. If both are seen,
		// nothing is inflated.
		if (!isGuideShow) {
			ViewStub guide_above = (ViewStub)findViewById(R.id.guide_above);
			if (guide_above != null) {
				final View view = guide_above.inflate();
				view.setOnClickListener(new MainTabAct$2(this, view));
			}
		} else if (!isShow44){
			ViewStub guide_above = (ViewStub)findViewById(R.id.guide_above);
			if (guide_above != null) {
				final View view = guide_above.inflate();
				view.setOnClickListener(new MainTabAct$3(this, view));
			}
		}
	}

	private void cancelRequests() {
		// Lists the nine actions handled by MainTabAct$4. A new action must be added both here and
		// there to reach the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garbetix.app_action_login_success");
		filter.addAction("com.garbetix.app_action_register_success");
		filter.addAction("com.garbetix.app_action_chat_msg");
		filter.addAction("com.garbetix.app_action_user_invalid");
		filter.addAction("com.garbetix.app_action_session_changed");
		filter.addAction("com.garbetix.app_action_sys_msg");
		filter.addAction("com.garbetix.app_action_session_cleared");
		filter.addAction("com.garbetix.app_action_group_exited");
		filter.addAction("com.garbetix.app_action_session_unread_changed");
		registerAppReceiver(receiver, filter);
	}

	/**
	 * Field initialisers run before onCreate, so the receiver already exists when cancelRequests
	 * registers it.
	 */
	private BroadcastReceiver receiver = new MainTabAct$4(this);

	void onGroupExited(Group group) {
		// A null group is ignored. The session is deleted from the database first; then the
		// message tab, if created and attached, drops the group from its list.
		if (group != null) {
			int userId = UserPreference.getUserId(getApplicationContext());
			// 数据库内删除群聊会话
			DBManager.getInstance(getApplicationContext()).deleteGroupSession(userId, group.getRoomId());
			// 界面删除群聊
			final Fragment msgFrag = tabAdapter.getFragment(3);
			if (msgFrag != null && msgFrag instanceof MessageHomeFragment && !msgFrag.isDetached()) {
				((MessageHomeFragment)msgFrag).onGroupExited(group);
			}
		}
	}

	/**
	 * Marks the message tab even when its fragment does not exist yet; the fragment, when present,
	 * marks its own system page.
	 */
	void showSysMsg(SysMsg msg) {
		// 显示消息badge
		bottomTab.showMarker(3);

		final Fragment msgFrag = tabAdapter.getFragment(3);
		if (msgFrag != null && msgFrag instanceof MessageHomeFragment && !msgFrag.isDetached()) {
			((MessageHomeFragment)msgFrag).showSysMsg(msg);
		}
	}

	@Override
	protected void onDestroy() {
		unregisterAppReceiver(receiver);
		super.onDestroy();
	}

	final void downloadPhotos() {
		// Index 4 is the user home tab and 3 the message tab. Each is refreshed only if it is
		// already created, of the expected type and attached.
		final Fragment userHomeFrag = tabAdapter.getFragment(4);
		if (userHomeFrag != null && userHomeFrag instanceof UserHomeFragment && !userHomeFrag.isDetached()) {
			((UserHomeFragment)userHomeFrag).refresh();
		}
		final Fragment msgFrag = tabAdapter.getFragment(3);
		if (msgFrag != null && msgFrag instanceof MessageHomeFragment && !msgFrag.isDetached()) {
			((MessageHomeFragment)msgFrag).refresh();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Unlike selectTabFromIntent, only type 3 switches tabs here; any other type keeps the
		// current tab.
		int type = intent.getIntExtra("type", 0);
		if (type == 3) {
			bottomTab.setTab(type);
			bottomTab.refreshTab(3);
		}
		showCheckInDialog(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The request stopped in onPause is made again on every resume.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(MainTabAct.this);
		}
		locationManager.requestLocationData("lbs", 12000, 100, locationListener);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AppUtils.onPageStart(MainTabAct.class.getCanonicalName());
		AppUtils.onActivityStart(MainTabAct.class.getCanonicalName());
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppUtils.onPageEnd(MainTabAct.class.getCanonicalName());
		AppUtils.onActivityStop(MainTabAct.class.getCanonicalName());
	}

	void showChatMsg(ChatMsg msg) {
		// 显示消息badge
		bottomTab.showMarker(3);

		// 通知消息页面更新
		final Fragment msgFrag = tabAdapter.getFragment(3);
		if (msgFrag != null && msgFrag instanceof MessageHomeFragment && !msgFrag.isDetached()) {
			((MessageHomeFragment)msgFrag).showChatMsg(msg);
		}
	}

	void updateChatMsg(ChatMsg msg) {
		final Fragment msgFrag = tabAdapter.getFragment(3);
		if (msgFrag != null && msgFrag instanceof MessageHomeFragment && !msgFrag.isDetached()) {
			((MessageHomeFragment)msgFrag).updateChatMsg(msg);
		}
	}

	/**
	 * As on creation, the badge stays only while the unread session count is above zero.
	 */
	void refreshMessageBadge() {
		int userId = UserPreference.getUserId(getApplicationContext());
		if (DBManager.getInstance(getApplicationContext()).getSessionUnreadCount(userId) == 0) {
			bottomTab.refreshTab(3);
		}
	}

	void updateMessageBadge(int type, int id) {
		final Fragment msgFrag = tabAdapter.getFragment(3);
		if (msgFrag != null && msgFrag instanceof MessageHomeFragment && !msgFrag.isDetached()) {
			((MessageHomeFragment)msgFrag).onSessionCleared(type, id);
		}
	}

	@Override
	public void shareToWeChat(final int type) {

		tabAdapter.switchTo(type);

	}
}
