/*
 * Shows a paged list of users (friends, fans or a general list, set through setUserType) and keeps
 * it filled from the server. tryLoadData asks for the page after pageIndex, and onUserListResult
 * appends the rows, moves pageIndex forward and updates the empty hint. Pulling down resets
 * pageIndex to -1 so the next result replaces the list, and pulling up fetches the next page. The
 * list, type and page index go into the saved state and are read back in onViewCreated before the
 * adapter is built.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.garbetix.app.BaseActivity;
import com.garbetix.app.ChatAct;
import com.garbetix.app.R;
import com.garbetix.app.adapter.UserListAdapter;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.UserListFragment.UserType;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;
import com.garbetix.app.model.UserListData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Used as the request tag when handing requests to BaseActivity.addRequest.
	 */
	private final String tag = ContactListFragment.class.getName();
	
	UserType userType;
	private final String userTypeKey = "userType";
	private final String userListKey = "userList";
	private final String pageIndexKey = "pageIndex";
	
	ProgressBar progressBar = null;
	TextView emptyView = null;
	PullToRefreshListView listView = null;
	UserListAdapter adapter = null;

	ArrayList<User> users = new ArrayList<User>();
	/**
	 * Index of the last page loaded, -1 meaning none yet; requests ask for pageIndex + 1, so the
	 * first request asks for page 0.
	 */
	int pageIndex = -1;
	
	/**
	 * Does nothing on a fresh start; otherwise it replaces the contents of users in place rather
	 * than swapping the list object.
	 */
	private void restoreState(Bundle savedInstanceState) {
		
		if (savedInstanceState != null)
		{
			userType = (UserType) savedInstanceState.getSerializable(userTypeKey);
			ArrayList<User> datas = (ArrayList<User>) savedInstanceState.getSerializable(userListKey);
			
			users.clear(); 
			users.addAll(datas);
			
			pageIndex = savedInstanceState.getInt(pageIndexKey);
		}
	}
	
	
	@Override
	public int getLayoutId() {
		return R.layout.frag_contact_list;
	}
	
	@Override
	public void loadData() {
		// Only goes to the network when nothing is held, so a list restored from saved state is
		// shown as is and only the progress bar is hidden.
		if (this.users.isEmpty())
		{
			tryLoadData();	
		}
		else
		{
			this.progressBar.setVisibility(View.INVISIBLE);
		}
	}
	
	final void tryLoadData() {
		int userId = UserPreference.getUserId(getActivity());
		
		String url = null;
		
		// Any type other than Friends or Fans, including a null userType, uses the general user
		// list URL.
		if (this.userType == UserType.Friends)
		{
			url = String.format(APPConstant.FRIEND_LIST_URL, userId);
		}
		else if (this.userType == UserType.Fans)
		{
			url = String.format(APPConstant.FANS_LIST_URL, userId);
		}
		else
		{
			url = String.format(APPConstant.USER_LIST_URL, userId);
		}
		
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("ak", UserPreference.getUserKey(getActivity()));
		// With pageIndex at 1 after two loaded pages, this sends pageIndex=2, and every request
		// asks for 20 rows.
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex + 1));
		builder.appendQueryParameter("pageSize", String.valueOf(20));
		
		BasicDataRequest<UserListData> request = new BasicDataRequest<UserListData>(
				builder.toString(),
				UserListData.class,
				new CodeListener<UserListData>() {

					@Override
					public void onCodeResponse(int code, String msg, UserListData data) {
						onUserListResult(code, msg, data);
					}
			
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error pageIndex is left as it was, so the next pull asks
						// for the same page again; ending the refresh stops the pull indicator.
						progressBar.setVisibility(View.INVISIBLE);
						AppUtils.showGenericError(getActivity());
						listView.onRefreshComplete();
					}
				}
		);
		
		((BaseActivity)getActivity()).addRequest(request, tag);
		
	}
	
	final void onUserListResult(int code, String msg, UserListData data) {
		
		progressBar.setVisibility(View.INVISIBLE);
		
		if (AppUtils.handleResponseStatus(getActivity(), code, msg))
		{
			// pageIndex is still -1 on the first load and after a pull-down, so the new page
			// replaces the old rows instead of being added after them.
			if (pageIndex == -1)
			{
				users.clear();
			}
			
			List<User> datas = data.getUsers();
			
			if (datas != null && datas.size() > 0)
			{
				// Moves forward only when rows came back, so an empty page is asked for again on
				// the next pull-up.
				++pageIndex;
				
				users.addAll(datas);
				
				// 储存好友列表
				if (this.userType == UserType.Friends)
				{
					int userId = UserPreference.getUserId(getActivity());
					DBManager.getInstance(getActivity()).addFriends(userId, datas);
				}
			}
			else
			{
				// An empty first page gets the info toast and an empty later page gets the hint
				// toast.
				if (pageIndex == -1)
				{
					AppUtils.showInfoToast(getActivity());
				}
				else
				{
					AppUtils.showHintToast(getActivity());
				}
			}
			
			if (users.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
			}
			else
			{
				emptyView.setVisibility(View.INVISIBLE);
			}
			
			adapter.notifyDataSetChanged();
		}
		
		// Runs whether or not the response status was accepted, so the pull indicator always stops
		// once the request returns.
		listView.onRefreshComplete();
	}
	
	private HeadClickListener headClickListener = new HeadClickListener() {

		@Override
		public void onHeadClick(User user) {
			AppUtils.openUserProfile(getActivity(), user.getId());
		}
	
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		restoreState(savedInstanceState);
		
		progressBar = (ProgressBar) view.findViewById(R.id.loading_bar);
		emptyView = (TextView) view.findViewById(R.id.no_content_hint);
		
		// Mode.BOTH turns on both the pull-down and the pull-up gestures handled below.
		listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		listView.setMode(Mode.BOTH);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			// 下拉刷新：从第一页重新加载
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = -1;
				tryLoadData();
			}

			// 上拉加载下一页
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				tryLoadData();
			}
		});

		// Built after restoreState so the adapter receives the restored rows.
		adapter = new UserListAdapter(getActivity(), this.users, headClickListener);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the row through the parent's adapter rather than from users, so the position still
		// matches if the list view wraps its adapter with header rows.
		User user = (User) parent.getAdapter().getItem(position);
		ChatAct.openUserChat(getActivity(), user);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// userType is saved because it is only ever set from outside through setUserType, and a
		// recreated fragment would otherwise lose it.
		outState.putSerializable(userTypeKey, userType);
		
		outState.putSerializable(userListKey, users);
			
		outState.putInt(pageIndexKey, pageIndex);
	}

	
	public void setUserType(UserType userType) {
		this.userType = userType;
	}
	
	/**
	 * Returns a new list of users whose names contain content; the match is a case-sensitive
	 * substring test, and empty or null content gives an empty list.
	 */
	public List<User> searchUsers(String content) {
		List<User> datas = new ArrayList<User>();
		
		if (!TextUtils.isEmpty(content))
		{
			for(User user : users) {
				if (user.getUsername().contains(content))
				{
					datas.add(user);
				}
			}
		}
		
		return datas;
	}
}
