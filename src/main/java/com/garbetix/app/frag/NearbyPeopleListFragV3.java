/*
 * Shows nearby users in a pull-to-refresh list topped by a NearbyUserHeader that displays a
 * separate set of recommended users. loadData pages the nearby list from the server using the
 * stored key, the location and the filters, and isLoading lets only one page request run at a
 * time. loadHeaderData fills headrList for the header in one request. Both lists and the header's
 * selected item live in fields that outlast the view, so onActivityCreated reuses them after a
 * view rebuild and fetches only what is empty. Row taps open a chat, while avatar taps in rows and
 * user taps in the header both open the profile through onUserClick.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.garbetix.app.RecommendUserAct;
import com.garbetix.app.adapter.UserListAdapterV3;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.UserListResponse;
import com.garbetix.app.widget.NearbyUserHeader;
import com.garbetix.app.widget.NearbyUserPanel;

import java.util.ArrayList;
import java.util.List;

public class NearbyPeopleListFragV3 extends Fragment implements OnItemClickListener,NearbyUserPanel.Listener {

	private final String TAG = NearbyPeopleListFragV3.class.getName();

	private ProgressBar pBar = null;
	private TextView tv_no_data = null;
	private PullToRefreshListView mPullListV = null;
	private UserListAdapterV3 mAdapter = null;

	private List<User> userList = new ArrayList<User>();
	private int pageIndex = -1;

	private int gender = 2;
	private int distance = 0;
	private int time = 0;
	
	/**
	 * Set when a page request starts and cleared by either callback or by onDestroyView. While it
	 * is set, further loadData calls return at once.
	 */
	private boolean isLoading = false;
	
	private NearbyUserHeader mHeader = null;
	private List<User> headrList = new ArrayList<User>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_nearby_user_list, container, false);
		pBar = (ProgressBar) view.findViewById(R.id.progressbar);
		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		mPullListV = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mPullListV.setMode(Mode.BOTH);
		mPullListV.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});
		// The header is added as not selectable and is rebuilt with each view, so
		// onActivityCreated must refill it from headrList.
		mHeader = new NearbyUserHeader(getActivity());
		mHeader.setListener(this);
		mPullListV.getRefreshableView().addHeaderView(mHeader, null, false);
		// A new adapter is built on the retained userList, so rows fetched before a view rebuild
		// show again without a request.
		mAdapter = new UserListAdapterV3(getActivity(), userList, headClicker);
		mPullListV.setAdapter(mAdapter);
		mPullListV.setOnItemClickListener(this);
		// The gender filter is reread on every view creation, replacing both the field default and
		// any value set by refreshData.
		gender = NearbyFilterDialog.genderByGender(getActivity());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (userList == null || userList.isEmpty()) {
			loadData(true);
		} else {
			pBar.setVisibility(View.INVISIBLE);
		}
		// An empty headrList, including one left by a reply with no users, makes the header load
		// again.
		if(headrList.isEmpty()) {
			loadHeaderData();
		} else {
			mHeader.setData(headrList);
			mHeader.setCurrentItem(currentItem);
		}
	}
	
	/**
	 * Header item saved in onDestroyView and restored when cached header data is shown again.
	 */
	private int currentItem;
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		currentItem = mHeader.getCurrentItem();
		// Cleared so that a rebuilt view can start its first load even if the previous request has
		// not answered.
		isLoading = false;
	}
	

	void onDataLoaded(boolean isSuccess) {
		if (userList != null && userList.size() > 0) {
			tv_no_data.setVisibility(View.INVISIBLE);
		} else {
			tv_no_data.setVisibility(View.VISIBLE);
		}
		if (isSuccess) {
			mAdapter.notifyDataSetChanged();
		}
		pBar.setVisibility(View.INVISIBLE);
		mPullListV.onRefreshComplete();
	}

	public void refreshData(int gender, int distance, int time) {
		this.gender = gender;
		this.distance = distance;
		this.time = time;
		loadData(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		User u = (User) parent.getAdapter().getItem(position);
		// Guards against a null item, such as the data object of a header view, which is null for
		// the header added here.
		if(u == null) {
			return;
		}
		ChatAct.openUserChat(getActivity(), u);
	}

	@Override
	public void onUserClick(User user) {
		AppUtils.openUserProfile(getActivity(), user.getId());
	}

	/**
	 * Routes row avatar taps through onUserClick, the same path the header uses.
	 */
	private HeadClickListener headClicker = new HeadClickListener() {
		@Override
		public void onHeadClick(User user) {
			onUserClick(user);
		}
	};
	
	@Override
	public void onFakeClick() {
		RecommendUserAct.start(getActivity());
	}

	void loadData(boolean isFromHeader) {
		if(isLoading) {
			return;
		} else {
			isLoading = true;
		}
		// Shows the refresh indicator also for loads not started by a pull, such as the first load
		// or refreshData.
		mPullListV.setRefreshing();
		if (isFromHeader) {
			pageIndex = -1;
		}
		Uri.Builder builder = Uri.parse("https://api.travelapp.example/user/nearby")
				.buildUpon();
		String userkey = UserPreference.getUserKey(getActivity());
		String latitudeStr = LocationPreference.getLatitude(getActivity());
		String longitudeStr = LocationPreference.getLongitude(getActivity());
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("lat", latitudeStr);
		builder.appendQueryParameter("lng", longitudeStr);
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex + 1));
		builder.appendQueryParameter("pageSize", String.valueOf(20));

		if (distance > 0) {
			builder.appendQueryParameter("distance", String.valueOf(distance));
		}
		builder.appendQueryParameter("sex", String.valueOf(gender));

		if (time > 0) {
			builder.appendQueryParameter("time", String.valueOf(time));
		}
		BasicRequest<UserListResponse> request = new BasicRequest<UserListResponse>(
				builder.toString(), UserListResponse.class,
				new Response.Listener<UserListResponse>() {
					@Override
					public void onResponse(UserListResponse response) {
						boolean isSuccess = false;
						// On success, a reset counter of -1 clears userList before appending. The
						// counter advances only when the page has users, so page 0 followed by
						// page 1 leaves pageIndex at 1.
						if (AppUtils.handleResponse(getActivity(), response)) {
							isSuccess = true;
							if (pageIndex == -1) {
								userList.clear();
							}
							List<User> tempList = response.getData()
									.getUsers();
							if (tempList != null && tempList.size() > 0) {
								pageIndex++;
								userList.addAll(tempList);
							}
						}
						onDataLoaded(isSuccess);
						// The flag is cleared after onDataLoaded here and before it in the error
						// path. Either way the next pull can start a request.
						isLoading = false;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						isLoading = false;
						AppUtils.showGenericError(getActivity());
						onDataLoaded(false);
					}
				});
		((BaseActivity) getActivity()).addRequest(request, TAG + "loadData");
	}
	
	
	void loadHeaderData(){
		// Asks for page 0 with a page size of 11 and sends no location or filters. There is no
		// paging or loading guard for this request.
		Uri.Builder builder = Uri.parse("https://api.travelapp.example/v2/1/user/recommend").buildUpon();
		String userkey = UserPreference.getUserKey(getActivity());
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("pageIndex", String.valueOf(0));
		builder.appendQueryParameter("pageSize", String.valueOf(11));
		BasicRequest<UserListResponse> request = new BasicRequest<UserListResponse>(
				builder.toString(), UserListResponse.class,
				new Response.Listener<UserListResponse>() {
					@Override
					public void onResponse(UserListResponse response) {
						if (AppUtils.handleResponse(getActivity(), response)) {
							// headrList is replaced only on a handled reply, so a failed call
							// keeps any earlier header users. The header is given the list even
							// when it comes back empty.
							headrList.clear();
							List<User> tempList = response.getData().getUsers();
							if (tempList != null && tempList.size() > 0) {
								headrList.addAll(tempList);
							}
							mHeader.setData(headrList);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors only show a message, and the header keeps what it had.
						AppUtils.showGenericError(getActivity());
					}
				});
		((BaseActivity) getActivity()).addRequest(request, TAG + "loadHeaderData");
	}

	

}
