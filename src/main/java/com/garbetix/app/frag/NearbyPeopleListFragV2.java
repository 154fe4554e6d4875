/*
 * Shows a pull-to-refresh list of nearby users and fetches its own pages with Volley. loadData
 * builds a query from the stored user key, the saved location, the page counter and the gender,
 * distance and time filters, then queues it on the hosting BaseActivity under TAG. The success
 * callback appends the page to userList, which the adapter displays. onDataLoaded then updates the
 * empty text, the progress bar and the pull state. refreshData lets a caller swap the filters and
 * restart from the first page.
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
import com.garbetix.app.adapter.UserListAdapter;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.UserListResponse;

import java.util.ArrayList;
import java.util.List;

public class NearbyPeopleListFragV2 extends Fragment implements OnItemClickListener {

	private final String TAG = NearbyPeopleListFragV2.class.getName();

	private ProgressBar pBar = null;
	private TextView tv_no_data = null;
	private PullToRefreshListView mPullListV = null;
	private UserListAdapter mAdapter = null;

	private List<User> userList = new ArrayList<User>();
	/**
	 * Index of the last page received. -1 means nothing is kept yet, so the next request asks for
	 * page 0.
	 */
	private int pageIndex = -1;

	private int gender = 2;
	private int distance = 20000;
	private int time = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_list_frag, container, false);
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
		mPullListV.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// userList is a field, so a rebuilt view gets the rows already fetched and skips the first
		// load.
		if (mAdapter == null) {
			mAdapter = new UserListAdapter(getActivity(), userList, headClicker);
		}
		mPullListV.setAdapter(mAdapter);
		if (userList == null || userList.isEmpty()) {
			loadData(true);
		} else {
			pBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Checks emptiness on userList itself, so after a failed refresh the old rows still count and
	 * the empty text stays hidden. Both callbacks of loadData end here.
	 */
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

	/**
	 * Stores the new filters and reloads from page 0. The rows are replaced only once the reply
	 * succeeds.
	 */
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
		ChatAct.openUserChat(getActivity(), u);
	}

	private HeadClickListener headClicker = new HeadClickListener() {
		@Override
		public void onHeadClick(User user) {
			AppUtils.openUserProfile(getActivity(), user.getId());
		}
	};

	void loadData(boolean isFromHeader) {
		// A pull down resets the counter, so the request asks for page 0 and the reply clears the
		// old rows. A pull up keeps the counter, e.g. pageIndex 2 asks for page 3.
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

		// distance and time are sent only when positive, so 0 leaves them off the query, while sex
		// is always sent.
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
						if (AppUtils.handleResponse(getActivity(), response)) {
							isSuccess = true;
							// The list is cleared here rather than when the refresh starts, so old
							// rows stay on screen until a successful reply arrives.
							if (pageIndex == -1) {
								userList.clear();
							}
							List<User> tempList = response.getData()
									.getUsers();
							// pageIndex moves only when the page holds users. An empty page leaves
							// it unchanged, so the next pull up asks for the same page again.
							if (tempList != null && tempList.size() > 0) {
								pageIndex++;
								userList.addAll(tempList);
							}
						}
						onDataLoaded(isSuccess);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the adapter is not notified, but the progress bar and
						// pull state are still reset.
						AppUtils.showGenericError(getActivity());
						onDataLoaded(false);
					}
				});
		((BaseActivity) getActivity()).addRequest(request, TAG);
	}

}
