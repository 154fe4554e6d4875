/*
 * Lists the people tied to a region, fetched page by page with Volley and appended to a ListView.
 * newInstance stores the region id, and onCreate reads it. init runs from onActivityCreated, once
 * getView exists; it builds the adapter and footer and starts the first load. page holds the last
 * loaded index and hasData whether more may follow. loadData asks for page + 1, and judgeData
 * turns both values into the footer text. Tapping the footer loads the next page, and tapping a
 * row or an avatar opens that user's profile.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.R;
import com.garbetix.app.UserInfoAct;
import com.garbetix.app.adapter.PeopleListAdapter;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;
import com.garbetix.app.model.UserListData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.UserListResponse;

import java.util.ArrayList;
import java.util.List;

public class RegionLocPeopleListFrag extends Fragment implements AdapterView.OnItemClickListener {
	private final String TAG = RegionLocPeopleListFrag.class.getName();
	
	private ListView mListView;
	private ViewGroup footer;
	private TextView tv_loading;
	private ProgressBar pBar;

	private PeopleListAdapter mAdapter;
	private List<User> mList = new ArrayList<User>();
	/**
	 * -1 means nothing is loaded yet, so the first request sends pageIndex 0. Example: after two
	 * non-empty responses page is 1 and the next request sends 2.
	 */
	private int page = -1;
	// 每次加载的数目
	private int pageSize = 20;
	// 是否还有数据
	private boolean hasData = true;
	private int regionId;

	/**
	 * Avatar taps open UserInfoAct by user id; a null user is ignored.
	 */
	private HeadClickListener headClicker = new HeadClickListener() {

		@Override
		public void onHeadClick(final User user) {
			if (user != null) {
				UserInfoAct.startById(getActivity(), user.getId());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.region_loc_people_frag, container, false);
		return contentView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults to 0 when the key is missing; newInstance is what puts it there.
		regionId = getArguments().getInt("id", 0);
	}

	public static RegionLocPeopleListFrag newInstance(int id) {
		RegionLocPeopleListFrag f = new RegionLocPeopleListFrag();
		Bundle bb = new Bundle();
		bb.putInt("id", id);
		f.setArguments(bb);

		return f;
	}

	/**
	 * Needs getView, so it must run after onCreateView; onActivityCreated calls it.
	 */
	private void init() {

		mListView = (ListView) getView().findViewById(R.id.listview);
		mAdapter = new PeopleListAdapter(getActivity(), mList, headClicker, true);

		mListView.setOnItemClickListener(this);
		footer = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.comment_footer, null);
		tv_loading = (TextView) footer.findViewById(R.id.tv_content);
		pBar = (ProgressBar) footer.findViewById(R.id.progressbar);
		footer.getChildAt(0).setBackgroundResource(0);

		// The footer is added as non-selectable, so tapping it reaches its own click listener
		// rather than onItemClick. It is added before setAdapter, which older ListView versions
		// require.
		mListView.addFooterView(footer, null, false);
		mListView.setAdapter(mAdapter);

		footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData();
			}
		});

		loadData();
	}

	/**
	 * Example: hasData false with page -1 shows no_data; hasData false with page 0 or more shows
	 * no_more_data; hasData true shows load_more.
	 */
	void judgeData() {

		if (hasData) {
			tv_loading.setText(R.string.load_more);
		} else {
			if (page >= 0) {
				tv_loading.setText(R.string.no_more_data);
			} else {
				tv_loading.setText(R.string.no_data);
			}
		}

		tv_loading.setVisibility(View.VISIBLE);
	}

	private void loadData() {

		// Once the end has been reached no request is sent; a toast repeats the end state instead.
		if (hasData) {

			// The text is hidden and the spinner shown until a response arrives.
			tv_loading.setVisibility(View.INVISIBLE);
			pBar.setVisibility(View.VISIBLE);

			String url = "https://api.travelapp.example/sightseeing/" + regionId + "/natives";

			Uri.Builder builder = Uri.parse(url).buildUpon();
			String ak = UserPreference.getUserKey(getActivity());
			// The stored user key is sent as the "ak" query parameter.
			builder.appendQueryParameter("ak", ak);

			builder.appendQueryParameter("pageIndex", String.valueOf(page + 1));

			BasicRequest<UserListResponse> request = new BasicRequest<UserListResponse>(BasicRequest.Method.GET, builder
					.toString(), UserListResponse.class, new Response.Listener<UserListResponse>() {

				@Override
				public void onResponse(UserListResponse response) {

					pBar.setVisibility(View.INVISIBLE);

					if (AppUtils.handleResponse(getActivity(), response)) {
						UserListData data = response.getData();
						List<User> list = data.getUsers();

						// An empty list marks the end. page advances only on a non-empty list, so
						// an error retries the same index on the next tap.
						if (list != null && list.size() > 0) {
							page++;
							hasData = true;
							mList.addAll(list);
							mAdapter.notifyDataSetChanged();
						} else {
							hasData = false;
						}

						judgeData();
					}

				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					pBar.setVisibility(View.INVISIBLE);
					AppUtils.showGenericError(getActivity());
					judgeData();
				}
			});

			((BaseActivity) getActivity()).addRequest(request, TAG + "loadData");

		} else {
			if (page >= 0) {
				AppUtils.showToast(getActivity(), R.string.no_more_data);
			} else {
				AppUtils.showToast(getActivity(), R.string.no_data);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		init();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is read through the parent's adapter; a null item is ignored.
		User user = (User) parent.getAdapter().getItem(position);
		if (user != null) {
			AppUtils.openUserProfile(getActivity(), user.getId());
		}
	}
}
