/*
 * Shows a pull-to-refresh list of routes for a type and a name, fetched page by page with Volley.
 * newInstance sets the arguments, and init reads them. onCreateView calls init right after
 * inflating, so the first page loads as soon as the view exists. Pulling down resets page to -1 so
 * the next response replaces the list, while pulling up asks for the next page. Both success and
 * error end with onRefreshComplete, and a row tap opens RouteDetailAct for that route.
 */
package com.garbetix.app.frag;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.R;
import com.garbetix.app.RegionRouteAct;
import com.garbetix.app.RouteDetailAct;
import com.garbetix.app.adapter.RouteAdapter;
import com.garbetix.app.model.Route;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.RouteResponse;
import com.garbetix.app.widget.PopSearch;

import java.util.ArrayList;
import java.util.List;

public class RegionRouteFrag extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
	private final String TAG = RegionRouteFrag.class.getName();

	private TextView tv_no_data;
	private PullToRefreshListView mPullRefreshListView;
	private View contentView = null;
	private List<Route> mList = new ArrayList<Route>();
	private RouteAdapter mAdapter = null;
	private LoadingDialog dialog = null;
	/**
	 * Index of the last loaded page; -1 means the next response starts the list afresh.
	 */
	private int page = -1;
	private int total = 0;
	private boolean isLastPage = false;
	private boolean pullDownToRefresh = false;
	private String type = "all";
	private ProgressBar pBar = null;
	private String name;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.single_route_frag, container, false);
		// init runs here because it finds its views through contentView, which is set on the line
		// above.
		init();
		return contentView;
	}

	public static RegionRouteFrag newInstance(String type, String name) {
		RegionRouteFrag f = new RegionRouteFrag();
		Bundle b = new Bundle();

		b.putString("type", type);
		b.putString("name", name);

		f.setArguments(b);

		return f;
	}

	private void init() {

		type = getArguments().getString("type");
		name = getArguments().getString("name");

		pBar = (ProgressBar) contentView.findViewById(R.id.progressbar);
		tv_no_data = (TextView) contentView.findViewById(R.id.tv_no_data);

		/**
		 * 下拉刷新View
		 */
		mPullRefreshListView = (PullToRefreshListView) contentView.findViewById(R.id.pull_refresh_list);
		// BOTH turns on both pull-down (refresh) and pull-up (next page).
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				page = -1;
				// With page at -1 this requests pageIndex 0, and the response clears mList before
				// adding.
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No reset here. Example: with page at 2 this asks for pageIndex 3 and appends the
				// result.
				loadData();
			}
		});

		ListView listV = mPullRefreshListView.getRefreshableView();
		mAdapter = new RouteAdapter(getActivity(), mList);
		listV.setAdapter(mAdapter);
		listV.setOnItemClickListener(this);

		loadData();

	}

	private void loadData() {

		// type goes in the path and name goes in the query.
		String url = "https://api.travelapp.example/sightseeing/route/" + type;
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("name", name);
		builder.appendQueryParameter("pageIndex", String.valueOf(page + 1));

		BasicRequest<RouteResponse> request = new BasicRequest<RouteResponse>(BasicRequest.Method.GET, builder
				.toString(),

		RouteResponse.class,

		new Response.Listener<RouteResponse>() {

			@Override
			public void onResponse(RouteResponse response) {

				pBar.setVisibility(View.GONE);

				if (AppUtils.handleResponse(getActivity(), response)) {

					// The clear happens only on a first load or after pull-down. If that response
					// is empty, the list stays cleared and page stays at -1.
					if (page == -1) {
						mList.clear();
					}

					List<Route> tempList = response.getData().getRoutes();
					// An empty page leaves page unchanged, so the next pull-up asks for the same
					// index again.
					if (tempList != null && tempList.size() > 0) {
						page++;
						mList.addAll(tempList);
					}

					mAdapter.notifyDataSetChanged();
					// The no-data text reflects the merged list, not only the latest response.
					if (mList.isEmpty()) {
						tv_no_data.setVisibility(View.VISIBLE);
					} else {
						tv_no_data.setVisibility(View.INVISIBLE);
					}
				}

				// Called whether or not handleResponse accepts the response, so the pull indicator
				// is always released.
				mPullRefreshListView.onRefreshComplete();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pBar.setVisibility(View.GONE);
				AppUtils.showGenericError(getActivity());
				mPullRefreshListView.onRefreshComplete();
			}
		});

		((RegionRouteAct) getActivity()).addRequest(request, TAG + "loadData");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 数据已在 init() 中加载
	}

	/**
	 * Handles only the search button, which opens PopSearch.
	 */
	@Override
	public void onClick(View view) {

		int id = view.getId();

		switch (id) {
		case R.id.id_btn_search:
			PopSearch.show(getActivity());
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
		// Takes the route at the tapped position from the parent's adapter and opens its detail by
		// id.
		Adapter la = (Adapter) parent.getAdapter();
		Route route = (Route) la.getItem(position);
		int id = route.getId();
		RouteDetailAct.callMe(getActivity(), id);
	}

}
