/*
 * Shows, in a pull-to-refresh grid, the sights returned by the sightseeing scene endpoint for the
 * sight id passed in the launching Intent, titled with the passed name followed by a fixed string
 * resource. Pulling down resets the page counter and reloads from the first page, while pulling up
 * requests the next page. Both gestures go through loadRelateSight, whose response handler either
 * replaces or appends to the list that backs the adapter. Tapping a cell opens the detail screen
 * for that sight.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garbetix.app.adapter.RelateSightAdapter;
import com.garbetix.app.model.Sight;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.SightListResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SightSightAct extends BaseActivity implements AdapterView.OnItemClickListener{
	private final String TAG = SightSightAct.class.getName();
	private PullToRefreshGridView mPullRefreshListView;
	private TextView tv_no_data;//没数据的提示
	private List<Sight> mList = new ArrayList<Sight>();//数据
	private RelateSightAdapter mAdapter = null;//列表适配器
	/**
	 * Sight id read from the "id" extra in onCreate; it is 0 when the extra is absent.
	 */
	private int sightId;
	/**
	 * Index of the last page loaded successfully; -1 means nothing is loaded yet, so the next
	 * request asks for page 0 and its response replaces the list instead of appending.
	 */
	private int page = -1;//页数

	/**
	 * Starts this screen with the two extras that onCreate reads back under the same keys, "id"
	 * and "name".
	 */
	public static void callMe(Activity act, int id, String name){
		Intent intent = new Intent(act, SightSightAct.class);
		intent.putExtra("id", id);
		intent.putExtra("name", name);
		act.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sight_sight);
		
		
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// BOTH turns on the pull-down (refresh) and pull-up (next page) gestures handled below.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Reset before the request so the URL asks for pageIndex 0 and the response
				// handler clears the old items.
				page = -1;
				loadRelateSight();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadRelateSight();
			}
		});
		mAdapter = new RelateSightAdapter(SightSightAct.this, mList);
		mPullRefreshListView.setAdapter(mAdapter);
		mPullRefreshListView.setOnItemClickListener(this);
		
		// sightId must be set before loadRelateSight builds its URL, which is why the first load
		// comes last in onCreate.
		sightId = getIntent().getIntExtra("id", 0);
		String name = getIntent().getStringExtra("name");
		if(!TextUtils.isEmpty(name)){
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			String route = this.getResources().getString(R.string.relate_sight);
			// The title becomes the name followed by the relate_sight string resource.
			name += route;
			tv_title.setText(name); 
		}
		loadRelateSight();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		// The cast relies on the adapter holding Sight items; the tapped cell's sight id is passed
		// on to SightInfoAct.
		Sight item = (Sight) adapter.getItem(position);
		SightInfoAct.callMe(this, item.getId());
	}

	
	/**
	 * Builds a GET for page page+1 with 21 items per page; after two pages have loaded, for
	 * example, page is 1 and pageIndex=2 is requested. The counter only advances when a non-empty
	 * page arrives, so an empty page makes the next pull-up ask for the same index again.
	 */
	void loadRelateSight(){
		showLoadingDialog();
		String url = String.format("https://api.tripguide.example/sightseeing/%d/scene", sightId);
		Uri.Builder builder = Uri.parse(url).buildUpon();
		String userkey = UserPreference.getUserKey(getApplicationContext());
		builder.appendQueryParameter("ak", userkey); 
		builder.appendQueryParameter("pageIndex", String.valueOf(page+1));
		builder.appendQueryParameter("pageSize", String.valueOf(21));
		BasicRequest<SightListResponse> request = new BasicRequest<SightListResponse>(
				Request.Method.GET, 
				builder.toString(), 
				SightListResponse.class, 
				new Response.Listener<SightListResponse>() {
					@Override
					public void onResponse(SightListResponse response) {
						dismissLoadingDialog();
						if(AppUtils.handleResponse(getApplicationContext(), response)){
							//成功
							if(page == -1){//刷新的时候
								// On a refresh the old items are dropped before the new page is
								// added, so a refresh that returns nothing leaves the list empty
								// and shows the no-data hint.
								mList.clear();
								mAdapter.notifyDataSetChanged();
							}
							List<Sight> tempList = response.getData().getSightseeings();
							if(tempList!=null&&!tempList.isEmpty()){
								page++;
								mList.addAll(tempList);
								mAdapter.notifyDataSetChanged();
							}
							
							if(!mList.isEmpty()){
								tv_no_data.setVisibility(View.GONE);
							}else{
								tv_no_data.setVisibility(View.VISIBLE);
							}
						}
						// Reached on every path of this handler, so the pull gesture's indicator
						// is stopped whether or not handleResponse accepted the response.
						mPullRefreshListView.onRefreshComplete();
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
						mPullRefreshListView.onRefreshComplete();
					}
				});
		// The request goes to addRequest tagged with this class's name.
		addRequest(request, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics pause is paired with the onResume call below.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
