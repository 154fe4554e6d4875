/*
 * Lists the albums of one sight in a pull-to-refresh grid and opens SightAlbumAct for the tapped
 * album. callMe passes the sight id as "id", and onCreate stores it in sightId before loading the
 * first page. Paging uses the same pageIndex scheme as the album screen: -1 before any load, each
 * request asks for pageIndex+1, the index advances only on a non-empty page, and pull-down resets
 * it to -1 so the next good response replaces the list. No page size is sent.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garbetix.app.adapter.AlbumListAdapter;
import com.garbetix.app.model.Album;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.AlbumListResponse;
import com.garbetix.app.volley.BasicRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SightAlbumListAct extends BaseSessionAct implements AdapterView.OnItemClickListener {
	
	private final String TAG = SightAlbumListAct.class.getName();
	private TextView tv_no_data=null;
	private PullToRefreshGridView mPullListV=null;
	private List<Album> mList=new ArrayList<Album>();
	private AlbumListAdapter mAdapter=null;
	/**
	 * -1 before any page has loaded, so the first request asks for page 0.
	 */
	private int pageIndex=-1;
	
	private int sightId;
	
	public static void callMe(Activity act, int id) {
		Intent intent=new Intent(act, SightAlbumListAct.class);
		intent.putExtra("id", id);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sight_album_list);

		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		
		mPullListV = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
		// BOTH lets the user pull down to reload from page 0 or pull up to fetch the next page.
		mPullListV.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				pageIndex = -1;
				loadData(sightId);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadData(sightId);
			}
		});
		
		mAdapter = new AlbumListAdapter(SightAlbumListAct.this, mList);
		mPullListV.setAdapter(mAdapter);
		mPullListV.setOnItemClickListener(SightAlbumListAct.this);
		
		setTitlePart();
		
		// A missing extra gives 0, which then goes into the request URL.
		sightId = getIntent().getIntExtra("id", 0);
		loadData(sightId);
	}
	
	private void setTitlePart(){
		TextView title = (TextView) findViewById(R.id.tv_header_title);
		// The title text is fixed in code rather than taken from a resource.
		title.setText("相册");
		Drawable drawable = getResources().getDrawable(R.drawable.ic_region_ablum);
		// setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
		// minimum size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		title.setCompoundDrawables(drawable, null, null, null);
		title.setCompoundDrawablePadding(10);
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
		// Reads the album from the adapter handed to the listener rather than from mList.
		Album album = (Album)((Adapter)parent.getAdapter()).getItem(position);
		SightAlbumAct.callMe(this, album);
	}

	void loadData(int userId) {
		showLoadingDialog();
		// Built from the sightId field: sightId 12 on the first load gives
		// ".../sightseeing/12/album" with ak and pageIndex=0 appended.
		String url = String.format("https://api.tripshare.example/sightseeing/%d/album", sightId);
		Uri.Builder builder = Uri.parse(url).buildUpon();
		String userkey = UserPreference.getUserKey(getApplicationContext());
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex+1));
		BasicRequest<AlbumListResponse> request = new BasicRequest<AlbumListResponse>(
				builder.toString(),
				AlbumListResponse.class,
				new Response.Listener<AlbumListResponse>() {
					@Override
					public void onResponse(AlbumListResponse response) {
						dismissLoadingDialog();
						if(AppUtils.handleResponse(getApplicationContext(), response)){
							// Clearing only on an accepted response keeps the old albums visible
							// when a refresh fails.
							if(pageIndex==-1) mList.clear();
							List<Album>tempList=response.getData().getAlbums();
							// An empty or null page shows an info toast and leaves pageIndex
							// unchanged, so the next pull-up retries the same page.
							if(tempList!=null&&tempList.size()>0){
								pageIndex+=1;
								mList.addAll(tempList);
							}else{
								AppUtils.showInfoToast(getApplicationContext());
							}

							mAdapter.notifyDataSetChanged();
							if(mList.size() <= 0) tv_no_data.setVisibility(View.VISIBLE);
							else tv_no_data.setVisibility(View.INVISIBLE);
						}
						// Runs whether or not handleResponse accepts the response, so the pull
						// indicator always stops.
						mPullListV.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
						mPullListV.onRefreshComplete();
					}
				});
		// The tag combines the class name with "loadData".
		addRequest(request, TAG + "loadData");
	}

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
