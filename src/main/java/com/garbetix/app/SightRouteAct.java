/*
 * Lists the routes linked to one sight in a pull-to-refresh list that loads in both directions.
 * onCreate reads the sight id and name, sets the title, and makes the first loadData call. Pulling
 * down resets page to -1 and reloads from the start; pulling up fetches the next page. Tapping a
 * row opens that route's detail screen.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.adapter.RouteAdapter;
import com.garbetix.app.model.Route;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.RouteResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SightRouteAct extends BaseActivity implements AdapterView.OnItemClickListener{
	private final String TAG=SightRouteAct.class.getName();

	private PullToRefreshListView mPullRefreshListView;
	private ProgressBar pBar;
	private TextView tv_no_data;

	private int sightId;
	private List<Route>  mList=new ArrayList<Route>();
	private RouteAdapter mAdapter=null;
	/**
	 * Index of the last page that returned routes, with -1 meaning none yet; each request asks for
	 * page+1. Example: the first load asks for pageIndex 0 and, if routes come back, page becomes
	 * 0, so the next pull-up asks for 1. An empty page leaves page unchanged, so the same index is
	 * requested again.
	 */
	private int page=-1;

	public static void callMe(Activity act,int id,String name){
		Intent intent=new Intent(act, SightRouteAct.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sight_route);
		pBar=(ProgressBar) findViewById(R.id.progressbar);
		tv_no_data=(TextView) findViewById(R.id.tv_no_data);

		mPullRefreshListView=(PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page=-1;
				loadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
		});

		mAdapter=new RouteAdapter(this, mList);
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnItemClickListener(this);

		sightId=getIntent().getIntExtra("id", 0);
		String name=getIntent().getStringExtra("name");
		// The title becomes the sight name followed by the relate_route string. Without a name,
		// the layout's title stays.
		if (!TextUtils.isEmpty(name)) {
			TextView tv_title=(TextView) findViewById(R.id.tv_title);
			String route=getResources().getString(R.string.relate_route);
			name=name+route;
			tv_title.setText(name);
		}

		loadData();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Route item=(Route) parent.getAdapter().getItem(position);
		RouteDetailAct.callMe(this, item.getId(), item.getName());
	}

	void loadData(){
		String url="https://api.travelguide.example/v2/sightseeing/%d/route/all";
		url=String.format(url, sightId);
		Uri.Builder builder=Uri.parse(url).buildUpon();
		builder.appendQueryParameter("pageIndex", String.valueOf(page+1));

		BasicRequest<RouteResponse> request=new BasicRequest<RouteResponse>(Request.Method.GET,builder.toString(), RouteResponse.class,
				new Response.Listener<RouteResponse>() {
					@Override
					public void onResponse(RouteResponse response) {
						pBar.setVisibility(View.INVISIBLE);
						if (AppUtils.handleResponse(SightRouteAct.this, response)) {
							// After a pull-down reset, the old items are cleared only once a new
							// first page has been handled successfully, so the list keeps its
							// content while the request is in progress.
							if (page==-1) {
								mList.clear();
							}
							List<Route> tempList=response.getData().getRoutes();
							if (tempList!=null&&tempList.size()>0) {
								page++;
								mList.addAll(tempList);
							}else {
								// An empty first page shows the no-data toast; an empty later page
								// shows a separate hint toast instead.
								if (page==-1) {
									AppUtils.showToast(SightRouteAct.this, R.string.no_data);
								}else {
									AppUtils.showHintToast(getApplicationContext());
								}
							}
							mAdapter.notifyDataSetChanged();
							
							if (mList.isEmpty()) {
								tv_no_data.setVisibility(View.VISIBLE);
							}else {
								tv_no_data.setVisibility(View.INVISIBLE);
							}
						}
						// The refresh indicator is completed after every response, handled or not,
						// and in the error path too, so the list can be pulled again.
						mPullRefreshListView.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.showGenericError(SightRouteAct.this);
						mPullRefreshListView.onRefreshComplete();
						pBar.setVisibility(View.INVISIBLE);
					}
				});
		addRequest(request, TAG+"loadData");
	}

	/**
	 * Paired with onResume to report page sessions to the Umeng analytics agent.
	 */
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
