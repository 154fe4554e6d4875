/*
 * Shows the paged members listed under the "name" extra as a selectable pull-to-refresh list and
 * posts the selected ones for deletion. onCreate reads the name before the first loadMembers call
 * because both request URLs are formatted with it. Pull-down sets pageIndex to -1 so the next
 * response replaces the list, while pull-up appends the next page. Item clicks toggle selection in
 * the adapter, and the delete button passes the adapter's selected set to deleteMembers, which
 * closes the screen once the server reports success.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.adapter.ChooseMemeberAdapter;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CodeResponse;
import com.garbetix.app.volley.UserListResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DeleteMemberAct extends BaseSessionAct {
	private final String requestTag = DeleteMemberAct.class.getName();
	View emptyView;
	PullToRefreshListView listView = null;
	ChooseMemeberAdapter adapter = null;
	/**
	 * The adapter is built over this same list in onCreate; responses change it in place and then
	 * notify the adapter.
	 */
	List<User> members = new ArrayList<User>();
	// index of the last loaded page, -1 before the first page
	int pageIndex = -1;
	private String name;


	/**
	 * Starts the screen only when UserPreference.checkLogin passes; otherwise it returns without
	 * starting anything.
	 */
	public static void start(Activity context, String name) {
		if (!UserPreference.checkLogin(context)) {
			return;
		}
		Intent intent = new Intent(context, DeleteMemberAct.class);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	/**
	 * Sends one POST with the user key and a user_id parameter for each selected user; a null or
	 * empty set sends nothing. On success it toasts and finishes, while a network error only
	 * dismisses the dialog and shows a generic error, leaving the selection as it was so the user
	 * can retry.
	 */
	void deleteMembers(Set<User> members) {
		if (members == null || members.isEmpty()) {
			return;
		}
		showLoadingDialog();
		String url = String.format(APPConstant.URL_DELETE_MEMBER, name);
		Response.Listener<CodeResponse> listener = new Response.Listener<CodeResponse>() {
			@Override
			public void onResponse(CodeResponse arg0) {
				dismissLoadingDialog();
				if (AppUtils.handleResponse(getApplicationContext(), arg0)) {
					AppUtils.showToast(getApplicationContext(),
							R.string.delete_success);
					finish();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				dismissLoadingDialog();
				AppUtils.showGenericError(getApplicationContext());
			}
		};
		BasicRequest<CodeResponse> basicRequest = new BasicRequest<CodeResponse>(
				Request.Method.POST, url, CodeResponse.class, listener, errorListener);
		basicRequest.addRequestParamters("ak",
				UserPreference.getUserKey(getApplicationContext()));
		for (User u : members) {
			basicRequest.addRequestParamters("user_id", String.valueOf(u.getId()));
		}
		addRequest(basicRequest, requestTag + "deleteMember");
	}

	/**
	 * Requests page pageIndex + 1 with 20 users per page. pageIndex advances only when a non-empty
	 * page arrives, so a failed or empty load asks for the same page again; after pages 0 and 1
	 * have loaded, pageIndex is 1 and a pull-up asks for page 2.
	 */
	void loadMembers(final boolean refresh) {
		String url = String.format(APPConstant.URL_MEMBER_LIST, name);
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("ak", UserPreference.getUserKey(this));
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex + 1));
		builder.appendQueryParameter("pageSize", String.valueOf(20));
		BasicRequest<UserListResponse> requeset = new BasicRequest<UserListResponse>(
				builder.toString(),
				UserListResponse.class,
				new Response.Listener<UserListResponse>() {
					@Override
					public void onResponse(UserListResponse arg0) {
						if (AppUtils.handleResponse(getApplicationContext(),
								arg0)) {
							// A pageIndex of -1 marks a fresh load, so the old members are dropped
							// before the new page is added.
							if (pageIndex == -1) {
								members.clear();
							}
							List<User> users = arg0.getData().getUsers();
							if (users != null && users.size() > 0) {
								pageIndex++;
								members.addAll(users);
							} else if (pageIndex == -1) {
								AppUtils.showInfoToast(getApplicationContext());
							} else {
								AppUtils.showHintToast(getApplicationContext());
							}
							if (members.isEmpty()) {
								emptyView.setVisibility(View.VISIBLE);
							} else {
								emptyView.setVisibility(View.INVISIBLE);
							}
							adapter.notifyDataSetChanged();
						}
						// Called whether or not handleResponse accepted the result, so the pull
						// indicator stops in both cases.
						listView.onRefreshComplete();
					}

				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				AppUtils.showGenericError(getApplicationContext());
				listView.onRefreshComplete();
			}
		});
		addRequest(requeset, requestTag + "loadMembers");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.delete:
				// The empty check here gives the user a tip, where deleteMembers would just return
				// silently on an empty set.
				if (adapter.getSelected().isEmpty()) {
					AppUtils.showToast(getApplicationContext(),
							R.string.empty_tip);
					break;
				}
				deleteMembers(adapter.getSelected());
				break;
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_choose_member);
		emptyView = findViewById(R.id.emptyView);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		adapter = new ChooseMemeberAdapter(this, members);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resetting before loading makes the request ask for page 0 and makes the response
				// clear the old list.
				pageIndex = -1;
				loadMembers(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMembers(false);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				User user = (User) parent.getAdapter().getItem(position);
				adapter.toggleSelection(user);
			}
		});
		name = getIntent().getStringExtra("name");
		loadMembers(true);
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
}
