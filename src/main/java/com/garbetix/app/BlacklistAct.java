/*
 * Shows the user's blacklist as a pull-to-refresh list that loads pages from the server. Pulling
 * down resets pageIndex to -1, so the next load asks for page 0 and replaces the rows; pulling up
 * keeps pageIndex and appends the next page. Each successful non-empty page is added to users, the
 * list the adapter displays, and the whole list is then written to the local database. Tapping a
 * row or the adapter's head click opens that user's profile.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.adapter.UserListAdapter;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.UserListResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单
 */
public class BlacklistAct extends BaseSessionAct implements AdapterView.OnItemClickListener {

	private final String TAG = BlacklistAct.class.getName();
	
	ProgressBar loadingBar = null;
	TextView emptyView = null;
	PullToRefreshListView listView = null;
	UserListAdapter adapter = null;
	List<User> users = new ArrayList<User>();
	
	/**
	 * Index of the last page loaded, where -1 means none; loadUsers always requests pageIndex + 1.
	 */
	int pageIndex = -1; // 分页索引
	
	public static void start(Activity act) {
		Intent intent = new Intent(act, BlacklistAct.class);
		act.startActivity(intent);
	}
	
	/**
	 * Only the back button is handled here; other ids fall through with no action.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_btn_back:
			finish();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_blacklist);
		
		loadingBar = (ProgressBar) findViewById(R.id.loading);
		emptyView = (TextView) findViewById(R.id.empty_view);
		
		listView = (PullToRefreshListView) findViewById(R.id.refreshable_listview);
		// BOTH enables pull-down refresh as well as pull-up loading of further pages.
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = -1;
				loadUsers();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Keeps pageIndex as is, so the next page is asked for and the response appends.
				loadUsers();
			}
		});

		// The adapter is given the same users list that loadUsers fills, so notifyDataSetChanged
		// is enough to show new rows.
		adapter = new UserListAdapter(this, users, headClickListener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// The first load runs with pageIndex -1, so page 0 is requested.
		loadUsers();
	}
	
	final void loadUsers() {
		String url = APPConstant.P;
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("ak", UserPreference.getUserKey(getApplicationContext()));
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex+1));
		BasicRequest<UserListResponse> request = new BasicRequest<UserListResponse>(builder.toString(), UserListResponse.class, 
				new Response.Listener<UserListResponse>() {

					@Override
					public void onResponse(UserListResponse response) {
						// The loading bar is hidden on every response, even one that
						// handleResponse rejects.
						loadingBar.setVisibility(View.INVISIBLE);
						
						if (AppUtils.handleResponse(getApplicationContext(), response)) {
							// pageIndex is still -1 here only on the first load or after a
							// pull-down, so the old rows are cleared before the page is added; for
							// example, after two pages pageIndex is 1 and a pull-up asks for page
							// 2.
							if (pageIndex == -1) { // 如果是刷新
								users.clear();
							}
							
							List<User> newUsers = response.getData().getUsers();
							// A null or empty page leaves pageIndex unchanged, so the next pull-up
							// asks for the same page again; after a pull-down it also leaves the
							// list cleared.
							if (newUsers != null && newUsers.size() > 0) {
								// 同步到DB
								Integer currentUserId = UserPreference.getUserId(getApplicationContext());
								// The pages loaded so far are also written to the local database under
								// the current user's id.
								pageIndex++;
								users.addAll(newUsers);
								// The Integer read from preferences is unboxed here, so a stored
								// user id is required.
								DBManager.getInstance(getApplicationContext()).syncBlackList(currentUserId.intValue(), users);
							}
							
							adapter.notifyDataSetChanged();
							if (users.isEmpty())
								emptyView.setVisibility(View.VISIBLE);
							else
								emptyView.setVisibility(View.INVISIBLE);
						}
						// Both the success and the error path end the pull indicator.
						listView.onRefreshComplete();
					}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingBar.setVisibility(View.INVISIBLE);
				AppUtils.showGenericError(getApplicationContext());
				listView.onRefreshComplete();
			}
		});
		addRequest(request, TAG);
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The item comes from adapterView's own adapter, so the position is resolved by that
		// adapter rather than by indexing users directly.
		User user = (User) adapterView.getAdapter().getItem(position);
		UserInfoAct.startById(this, user.getId());
	}
	
	/**
	 * Opens the same profile screen as a row tap when the adapter reports a head click on a user.
	 */
	private HeadClickListener headClickListener = new HeadClickListener(){

		@Override
		public void onHeadClick(User user) {
			UserInfoAct.startById(BlacklistAct.this, user.getId());
		}
		
	};
}
