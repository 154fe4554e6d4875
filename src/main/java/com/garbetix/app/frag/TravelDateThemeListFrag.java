/*
 * Shows a grid of travel-date themes fetched from the server ten per page. Pulling down reloads
 * from the first page and pulling up appends the next one. onCreateView wires the pull-to-refresh
 * grid to an adapter that reads the shared mThemeList, and onActivityCreated starts the first
 * load. The callbacks in loadThemeData fill mThemeList and advance pageIndex, which holds the
 * zero-based page to request next and moves forward only when a page returns items. Requests are
 * queued through the host activity, which is cast to BaseActivity.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.R;
import com.garbetix.app.TravelDateThemeAct;
import com.garbetix.app.adapter.TravelDateThemeAdapter;
import com.garbetix.app.model.TravelDateTheme;
import com.garbetix.app.model.TravelDateThemeList;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;

import java.util.ArrayList;
import java.util.List;

public class TravelDateThemeListFrag extends Fragment implements
		AdapterView.OnItemClickListener {

	private final String TAG = TravelDateThemeListFrag.class.getName();

	private ProgressBar pBar_theme;
	/**
	 * The adapter reads this list, and the list is only cleared and appended in place, so the
	 * adapter always sees the same instance.
	 */
	private List<TravelDateTheme> mThemeList = new ArrayList<TravelDateTheme>();
	private TravelDateThemeAdapter mThemeAdapter = null;
	private int pageIndex = 0;
	private String keyword = null;
	/**
	 * When true, loadThemeData sends no request and only hides the progress bar.
	 */
	private boolean isWaitForSearch = false;
	private boolean isDataLoaded = false;

	private PullToRefreshGridView mPullRefreshListView;
	private TextView tv_no_data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.frag_travel_date_theme_list,
				container, false);

		mPullRefreshListView = (PullToRefreshGridView) view
				.findViewById(R.id.pull_refresh_grid);
		// BOTH turns on pull-down, which reloads from page 0, and pull-up, which loads the next
		// page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);

		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Resetting to 0 makes the response handler clear the old items before it
						// adds the fresh first page.
						pageIndex = 0;
						loadThemeData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						loadThemeData();
					}
				});

		pBar_theme = (ProgressBar) view.findViewById(R.id.progressbar);

		tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
		mThemeAdapter = new TravelDateThemeAdapter(getActivity(), mThemeList);
		mPullRefreshListView.setAdapter(mThemeAdapter);
		mPullRefreshListView.setOnItemClickListener(this);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// isDataLoaded stays true after the first load. If the view is recreated on the same
		// fragment instance while mThemeList still holds items, no request is made, but an empty
		// list always triggers a reload.
		if (!isDataLoaded || mThemeList.isEmpty()) {
			isDataLoaded = true;
			pBar_theme.setVisibility(View.VISIBLE);
			loadThemeData();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TravelDateTheme item = (TravelDateTheme) parent.getAdapter().getItem(
				position);
		// The theme screen is opened with the tapped item's tag.
		TravelDateThemeAct.callMe(getActivity(), item.getTag());
	}

	void loadThemeData() {
		if (isWaitForSearch)
			pBar_theme.setVisibility(View.INVISIBLE);
		else {
			String url = "https://api.tripnotes.example/yue_you/tag";
			Uri.Builder builder = Uri.parse(url).buildUpon();
			String userkey = UserPreference
					.getUserKey(TravelDateThemeListFrag.this.getActivity());
			builder.appendQueryParameter("ak", userkey);
			builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex));
			builder.appendQueryParameter("pageSize", String.valueOf(10));
			// The keyword filter is sent only when it is non-null and non-empty.
			if (!TextUtils.isEmpty(keyword)) {
				builder.appendQueryParameter("keyword", keyword);
			}

			BasicDataRequest<TravelDateThemeList> request = new BasicDataRequest<TravelDateThemeList>(
					Request.Method.GET, builder.toString(),
					TravelDateThemeList.class,
					new CodeListener<TravelDateThemeList>() {
						@Override
						public void onCodeResponse(int responseCode,
												String responseDesc, TravelDateThemeList response) {
							if (AppUtils.handleResponseStatus(
									TravelDateThemeListFrag.this.getActivity(),
									responseCode, responseDesc)) {
								// A pageIndex of 0 marks this as a fresh first page, so stale
								// items are dropped before adding. Example: after pages 0 and 1
								// load, pageIndex is 2; a pull-down sets it to 0, this clears the
								// list, and a non-empty reply leaves it at 1.
								if (pageIndex == 0) {
									mThemeList.clear();
								}
								List<TravelDateTheme> tempList = response
										.getTag();

								// An empty or missing page leaves pageIndex unchanged, so the next
								// pull-up asks for the same page again. An empty page 0 shows the
								// info toast, and a later empty page shows the hint toast.
								if ((tempList != null) && (tempList.size() > 0)) {
									pageIndex++;
									mThemeList.addAll(tempList);
								} else {
									if (pageIndex == 0) {
										AppUtils.showInfoToast(TravelDateThemeListFrag.this
												.getActivity());
									} else {
										AppUtils.showHintToast(TravelDateThemeListFrag.this
												.getActivity());
									}
								}
								mThemeAdapter.notifyDataSetChanged();
								if (mThemeList.isEmpty()) {
									tv_no_data.setVisibility(View.VISIBLE);
								} else {
									tv_no_data.setVisibility(View.INVISIBLE);
								}
							}
							// Runs whether or not the status check passed, so the pull indicator
							// and the progress bar are always reset.
							mPullRefreshListView.onRefreshComplete();
							pBar_theme.setVisibility(View.INVISIBLE);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyerror) {
							AppUtils.showGenericError(TravelDateThemeListFrag.this
									.getActivity());
							pBar_theme.setVisibility(View.INVISIBLE);
							mPullRefreshListView.onRefreshComplete();
						}
					});
			((BaseActivity) TravelDateThemeListFrag.this.getActivity())
					.addRequest(request, TAG + "loadThemeData");
		}
	}
}
