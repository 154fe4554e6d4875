/*
 * Shows user search results in a pull-to-refresh list, starting from a first page and keyword
 * passed in the launching Intent. The search bar and pull-down call loadSearch(true), which
 * restarts paging, while pull-up calls loadSearch(false) to append the next page. pageIndex is
 * shared between the request builder and the response callback. Tapping a row opens a chat with
 * that user, and tapping the head in a row opens that user's profile.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.adapter.UserListAdapter;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.UserListResponse;
import com.garbetix.app.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用户页面
 *
 */
public class SearchUserAct extends BaseActivity implements AdapterView.OnItemClickListener {
	private final String TAG = SearchUserAct.class.getName();
	private SearchBar searchBar  = null;
	private PullToRefreshListView pullListV = null;
	private UserListAdapter userAdapter = null;
	/** 没有数据时显示的 */
	private TextView tv_no_data;
	private List<User> userList = new ArrayList<User>();

	private String keyword;
	/**
	 * Index of the last page merged into userList. At -1 the next response replaces the list.
	 */
	private int pageIndex=-1;
	
	/**
	 * The "data" and "keyword" extra keys must match the ones onCreate reads.
	 */
	public static void callMe(Activity act,ArrayList<User> list,String keyword){
		Intent intent = new Intent(act, SearchUserAct.class);
		intent.putExtra("data", list);
		intent.putExtra("keyword", keyword);
		act.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user);
		tv_no_data = (TextView)findViewById(R.id.tv_no_data);
		
		searchBar = (SearchBar)findViewById(R.id.searchbar);
		searchBar.setSearchOn(true);
		searchBar.setListener(new SearchBar.SearchBarListener() {
			
			@Override
			public void onTextChanged(CharSequence s) {
			}
			
			@Override
			public void onSearch(String content) {
				// Goes through loadSearch(true), so the first page for the new keyword replaces
				// the old users instead of being appended.
				keyword = content;
				loadSearch(true);
			}
		});
		
		pullListV = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		pullListV.setMode(PullToRefreshBase.Mode.BOTH);
		pullListV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadSearch(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadSearch(false);
			}
		});
		pullListV.setOnItemClickListener(this);
		// Head taps open the profile, while taps elsewhere on a row go to onItemClick and open a
		// chat.
		userAdapter = new UserListAdapter(this,userList,new HeadClickListener() {
			
			@Override
			public void onHeadClick(User user) {
				AppUtils.openUserProfile(SearchUserAct.this, user.getId());
			}
		});
		pullListV.setAdapter(userAdapter);
		
		keyword = getIntent().getStringExtra("keyword");
		searchBar.injectText(keyword);
		// The extra comes back as a Serializable, so the cast is unchecked. A null or empty list
		// shows the no-data label instead.
		@SuppressWarnings("unchecked")
		ArrayList<User> tempList =  (ArrayList<User>)getIntent().getSerializableExtra("data");
		if(tempList != null && !tempList.isEmpty()){
			userList.addAll(tempList);
			userAdapter.notifyDataSetChanged();
		}else{
			tv_no_data.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		User user = (User) parent.getAdapter().getItem(position);
		ChatAct.openUserChat(this, user);
	}
	
	void loadSearch(boolean isFromHeader){
		
		// Checked before pageIndex is reset, so an empty keyword on pull-down leaves the paging
		// state as it was.
		if(TextUtils.isEmpty(keyword)){
			AppUtils.showToast(getApplicationContext(), R.string.search_hint);
			pullListV.onRefreshComplete();
			return;
		}
		
		showLoadingDialog();
		// The reset comes just before pageIndex is read to build the page number.
		if(isFromHeader){
			pageIndex=-1;
		}
		
		Uri.Builder builder = Uri.parse("https://api.tripapp.example/user").buildUpon();
		String userkey = UserPreference.getUserKey(getApplicationContext());
		builder.appendQueryParameter("ak", userkey);
		// Page number is pageIndex + 1, with 20 users per page. From -1 this asks for page 0;
		// after page 0 is merged, a pull-up asks for page 1.
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex+1));
		builder.appendQueryParameter("pageSize", String.valueOf(20));
		builder.appendQueryParameter("keyword", keyword);
		
		BasicRequest<UserListResponse> request = new BasicRequest<UserListResponse>(
				builder.toString(), 
				UserListResponse.class, 
				new Response.Listener<UserListResponse>() {

					@Override
					public void onResponse(UserListResponse response) {
						// Dismissed before the status check, so the dialog closes even when
						// handleResponse rejects the response.
						dismissLoadingDialog();
						
						if(AppUtils.handleResponse(getApplicationContext(), response) == true){
							// Clearing only when paging restarted keeps the old rows on screen
							// until the replacement page arrives.
							if(pageIndex==-1){
								userList.clear();
							}
							List<User> tempList = response.getData().getUsers();
							// pageIndex advances only on a non-empty page, so an empty page leaves
							// it unchanged and the next pull-up retries the same page.
							if(null != tempList && tempList.size()>0){
								pageIndex++;
								userList.addAll(tempList);
							}
							
							userAdapter.notifyDataSetChanged();
							// An empty list after merging means nothing matched at all, not just
							// that this page was empty.
							if(userList.isEmpty()){
								AppUtils.showInfoToast(getApplicationContext());
								tv_no_data.setVisibility(View.VISIBLE);
							}else{
								tv_no_data.setVisibility(View.INVISIBLE);
							}
						}
						// Outside the status check, so the pull indicator stops after every
						// response.
						pullListV.onRefreshComplete();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
						pullListV.onRefreshComplete();
					}
				});
		addRequest(request, TAG);
	}
}
