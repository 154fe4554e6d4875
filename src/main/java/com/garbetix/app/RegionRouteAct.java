/*
 * Shows a paged, pull-to-refresh list of routes for the name given to callMe. page holds the index
 * of the last page loaded, with -1 meaning none. Each loadData call requests page + 1, appends a
 * non-empty result and advances page. Pulling down resets page to -1, so the next successful
 * response clears the list before adding. Tapping a row opens RouteDetailAct with that route's id.
 */
package com.garbetix.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.adapter.RouteAdapter;
import com.garbetix.app.model.Route;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.RouteResponse;

import java.util.ArrayList;
import java.util.List;

public class RegionRouteAct extends BaseActivity implements AdapterView.OnItemClickListener {

	private final String TAG = RegionRouteAct.class.getName();
	
	private PullToRefreshListView mPullRefreshListView;
	private RouteAdapter mAdapter;
	private List<Route> mList = new ArrayList<Route>();
	
	private String name;
	private int total;//情报总数
	/**
	 * With -1 here, the first request asks for page index 0.
	 */
	private int page = -1;//当前页码
	private boolean hasData = true;//服务器判断是否有下一页
	private boolean isLastPage = false;

	private int screenWidth;
	private boolean pullDownToRefresh = false;

	
	public static void callMe(Context context,String name) {
		Intent intent = new Intent(context,RegionRouteAct.class);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.region_route);
		name = getIntent().getStringExtra("name");
		init();
	}

	private void init() {
		setTitlePart();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// BOTH enables pull-down, which restarts from the first page, and pull-up, which fetches
		// the next page.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The list is not cleared here. Old rows stay visible until the reply arrives, and
				// a failed reply leaves them in place.
				page = -1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// page is left unchanged, so the next request asks for the page after the last one
				// loaded.
				loadData();
			}
		});
		ListView listV = mPullRefreshListView.getRefreshableView();
		
		mAdapter = new RouteAdapter(this,mList);
		listV.setAdapter(mAdapter);
		listV.setOnItemClickListener(this);
		
		loadData();
	}
	
	private void setTitlePart() {
		TextView title = (TextView) findViewById(R.id.tv_header_title);
		title.setText("\u7ebf\u8def");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_region_route);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		title.setCompoundDrawables(drawable, null, null, null);
		title.setCompoundDrawablePadding(10);
	}
	
	private void loadData() {
		showLoadingDialog();
		String url = "https://api.tripmate.example/sightseeing/route/all/";
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("name", name);
		// For example, page -1 sends pageIndex 0. After a non-empty reply page becomes 0, so the
		// next pull-up sends 1.
		builder.appendQueryParameter("pageIndex", String.valueOf(page + 1));

		BasicRequest<RouteResponse> request = new BasicRequest<RouteResponse>(Method.GET,
				builder.toString(), RouteResponse.class,new Response.Listener<RouteResponse>() {
					@Override
					public void onResponse(RouteResponse response) {
						dismissLoadingDialog();
						if(AppUtils.handleResponse(RegionRouteAct.this, response)) {
							// page is still -1 only on the first load or after a pull-down, so
							// stale rows are dropped just before fresh ones are added.
							if(page == -1) {
								mList.clear();
								mAdapter.notifyDataSetChanged();
							}
							List<Route> tempList = response.getData().getRoutes();
							total = response.getData().getTotal();
							// A null or empty page leaves page unchanged, so a later pull-up asks
							// for the same index again.
							if(tempList != null && tempList.size() > 0) {
								hasData = true;
								page ++;
								mList.addAll(tempList);
								mAdapter.notifyDataSetChanged();
							} else {
								hasData = false;
							}
							checkHasMore();
						}
						// Runs whether or not handleResponse accepted the reply, so the pull
						// indicator is always reset after a response.
						mPullRefreshListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.showGenericError(getApplicationContext());
						dismissLoadingDialog();
						mPullRefreshListView.onRefreshComplete();
					}
				});
		// The suffix gives list loads a tag of their own.
		addRequest(request, TAG + "loadData");
	}
	
	private void checkHasMore() {
		// The toast appears only when an empty page follows at least one loaded page. An empty
		// first page, with page still -1, stays silent.
		if(!hasData && page >= 0) {
			AppUtils.showToast(this, R.string.no_more_data);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read through the adapter the list actually uses rather than by indexing
		// mList, so position is resolved by that adapter.
		Route route = (Route) parent.getAdapter().getItem(position);
		RouteDetailAct.callMe(this, route.getId());
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
}
