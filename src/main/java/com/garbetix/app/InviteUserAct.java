/*
 * Invite-friends screen with two parts: a keyword search over users, and buttons that share a
 * download link through other apps. Searching builds a paged request whose results accumulate in
 * users, which is shown by a pull-to-refresh list. Pulling at the bottom loads the next page.
 * Tapping a row opens a chat with that user, and tapping an avatar opens their profile. On
 * creation, only the share buttons whose app package can receive plain-text sends are made
 * visible.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.adapter.UserListAdapter;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.UserListResponse;
import com.garbetix.app.widget.SearchBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请好友
 *
 */
public class InviteUserAct extends BaseSessionAct implements
		AdapterView.OnItemClickListener {

	public static void start(Activity activity) {
		Intent starter = new Intent(activity, InviteUserAct.class);
		activity.startActivity(starter);
	}

	private final String TAG = InviteUserAct.class.getName();
	/**
	 * These package strings must equal the keys put into shareButtons in onCreate, because both
	 * visibility and share targeting match on the exact package name.
	 */
	private final String qqPackage = "com.tencent.mobileqq";
	private final String wechatPackage = "com.tencent.mm";
	private final String weiboPackage = "com.sina.weibo";
	private final String qzonePackage = "com.qzone";
	private SearchBar searchBar = null;
	PullToRefreshListView listView = null;
	UserListAdapter adapter = null;
	List<User> users = new ArrayList<User>();
	int pageIndex = -1;
	String keyword = null;
	/**
	 * Maps an app package name to its share button. It is filled in onCreate before
	 * showAvailableShareTargets reads it.
	 */
	private ArrayMap<String, View> shareButtons = new ArrayMap<String, View>();

	/**
	 * Asks the package manager which activities accept a plain-text ACTION_SEND and checks each
	 * result's package against all keys. A button is made visible on a match; buttons without a
	 * match keep whatever visibility the layout gave them.
	 */
	private void showAvailableShareTargets() {
		String shareContent = getResources().getString(
				R.string.share_app_download_link,
				"http://www.sharing-app.example/foot/download.html");
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		intent.setType("text/plain");

		PackageManager packageManager = getPackageManager();
		List<android.content.pm.ResolveInfo> matches = packageManager
				.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		for (android.content.pm.ResolveInfo match : matches) {
			String packageName = match.activityInfo.packageName;
			for (int i = 0; i < shareButtons.size(); i++) {
				if (packageName.equals(shareButtons.keyAt(i)))
					shareButtons.valueAt(i).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Rebuilds the same text intent and takes the first resolved activity whose package matches,
	 * then pins the intent to that activity with a ComponentName. If no activity matches, a toast
	 * is shown instead, and a failure to start is only logged.
	 */
	private void shareTo(final String packageName) {
		String shareContent = getResources().getString(
				R.string.share_app_download_link,
				"http://www.sharing-app.example/foot/download.html");
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		intent.setType("text/plain");

		PackageManager packageManager = getPackageManager();
		final List<android.content.pm.ResolveInfo> matches = packageManager
				.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		android.content.pm.ResolveInfo resolveInfo = null;
		for (android.content.pm.ResolveInfo match : matches) {
			String matchPkgName = match.activityInfo.packageName;
			if (packageName.equals(matchPkgName)) {
				resolveInfo = match;
				break;
			}
		}
		if (resolveInfo == null) {
			AppUtils.showToast(getApplicationContext(),
					R.string.tips_package_not_install);
		} else {
			ComponentName name = new ComponentName(
					resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
			intent.putExtra(Intent.EXTRA_TEXT, shareContent);
			intent.setComponent(name);
			try {
				startActivity(intent);
			} catch (Exception e) {
				LogUtil.logException(e);
			}
		}
	}

	/**
	 * pageIndex holds the last page loaded, with -1 meaning none. A reload resets it to -1 and so
	 * requests page 0. A non-empty response moves it to 0, so the next pull asks for page 1. An
	 * empty page leaves it unchanged, so the next pull repeats the same page.
	 */
	void loadUsers(boolean reload) {
		showLoadingDialog();
		if (reload)
			pageIndex = -1;
		Uri uri = Uri.parse(APPConstant.URL_SEARCH_USER);
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("ak",
				UserPreference.getUserKey(getApplicationContext()));
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex + 1));
		builder.appendQueryParameter("pageSize", String.valueOf(20));
		builder.appendQueryParameter("keyword", keyword);
		BasicRequest<UserListResponse> request = new BasicRequest<UserListResponse>(
				builder.toString(), UserListResponse.class,
				new Response.Listener<UserListResponse>() {
					@Override
					public void onResponse(UserListResponse response) {
						dismissLoadingDialog();
						if (AppUtils.handleResponse(getApplicationContext(), response)) {
							// Old results are cleared only while pageIndex is still -1, that is,
							// on the first response after a reload, so paging appends and a new
							// search replaces.
							if (pageIndex == -1)
								users.clear();
							List<User> list = response.getData().getUsers();
							if (list != null && list.size() > 0) {
								pageIndex += 1;
								users.addAll(list);
							}
							adapter.notifyDataSetChanged();
						}
						// The refresh indicator is completed on success, on a rejected response
						// and on error alike, so the list never stays in the refreshing state.
						listView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
				AppUtils.showGenericError(getApplicationContext());
				listView.onRefreshComplete();
			}
		});
		addRequest(request, TAG);
		// The list is revealed as soon as a search is issued, before its response arrives.
		listView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_shareVsSms:
			AppUtils.shareViaSms(getApplicationContext());
			break;
		case R.id.btn_shareVsQQ:
			shareTo(qqPackage);
			break;
		case R.id.btn_shareVsWechat:
			shareTo(wechatPackage);
			break;
		case R.id.btn_shareVsWeibo:
			shareTo(weiboPackage);
			break;
		case R.id.btn_shareVsQzone:
			shareTo(qzonePackage);
			break;
		case R.id.btn_recommendedUsers:
			RecommendUserAct.start(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_user_act);

		searchBar = (SearchBar) findViewById(R.id.searchBar);
		searchBar.setSearchOn(true);
		searchBar.setListener(new SearchBar.SearchBarListener() {
			@Override
			public void onTextChanged(CharSequence text) {
				// Clearing the search text hides the list and drops the results. pageIndex is not
				// reset here, but the next search calls loadUsers(true), which resets it.
				if (TextUtils.isEmpty(text)) {
					listView.setVisibility(View.INVISIBLE);
					users.clear();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onSearch(String q) {
				keyword = q;
				// An empty query is stored but sends no request.
				if (!TextUtils.isEmpty(keyword))
					loadUsers(true);
			}
		});
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setVisibility(View.INVISIBLE);
		// Only pulling up from the bottom refreshes, and it appends the next page instead of
		// reloading.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadUsers(false);
			}
		});
		ListView lv = listView.getRefreshableView();
		lv.setEmptyView(findViewById(R.id.emptyView));
		adapter = new UserListAdapter(this, users, headClickListener);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);

		View btnShareVsQQ = findViewById(R.id.btn_shareVsQQ);
		shareButtons.put("com.tencent.mobileqq", btnShareVsQQ);
		View btnShareVsWechat = findViewById(R.id.btn_shareVsWechat);
		shareButtons.put("com.tencent.mm", btnShareVsWechat);
		View btnShareVsWeibo = findViewById(R.id.btn_shareVsWeibo);
		shareButtons.put("com.sina.weibo", btnShareVsWeibo);
		View btnShareVsQzone = findViewById(R.id.btn_shareVsQzone);
		shareButtons.put("com.qzone", btnShareVsQzone);
		showAvailableShareTargets();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked item comes from the list's own adapter and is cast to User for the chat
		// screen.
		User user = (User) parent.getAdapter().getItem(position);
		ChatAct.openUserChat(this, user);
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

	private HeadClickListener headClickListener = new HeadClickListener() {
		@Override
		public void onHeadClick(User user) {
			AppUtils.openUserProfile(InviteUserAct.this, user.getId());
		}
	};
}
