/*
 * Shows the photos of one album in a pull-to-refresh grid, twenty per page. callMe passes an Album
 * under "data", and onCreate takes its name for the title and its id for the request URL before
 * loading the first page. pageIndex holds the last page loaded: pull-down resets it to -1 so the
 * next good response replaces the list, and pull-up requests the next page and appends it. Tapping
 * a photo opens PhotoAct on every photo loaded so far, starting at that position.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garbetix.app.adapter.HallPhotoGridAdater;
import com.garbetix.app.model.Album;
import com.garbetix.app.model.Photo;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.AlbumPhotoResponse;
import com.garbetix.app.volley.BasicRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 景点相册
 */
public class SightAlbumAct extends BaseSessionAct implements AdapterView.OnItemClickListener {
	
	/**
	 * Combined with "loadData" as the request tag given to addRequest.
	 */
	private final String TAG = SightAlbumAct.class.getName();
	private TextView tv_title = null, tv_no_data = null;
	private PullToRefreshGridView mPullGridV = null;
	private HallPhotoGridAdater mAdapter = null;
	private ArrayList<Photo> mList=new ArrayList<Photo>();
	/**
	 * -1 means nothing loaded yet; requests ask for pageIndex+1, so the first request is page 0.
	 */
	private int pageIndex=-1;
	private int albumId;
	
	public static void callMe(Activity act, Album album) {
		Intent intent=new Intent(act, SightAlbumAct.class);
		intent.putExtra("data", album);
		act.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sight_album);
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		mPullGridV = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		// BOTH enables pull-down to refresh and pull-up to load more.
		mPullGridV.setMode(PullToRefreshBase.Mode.BOTH);
		mPullGridV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				pageIndex = -1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadData();
			}
		});
		
		mAdapter = new HallPhotoGridAdater(SightAlbumAct.this, mList);
		mPullGridV.setAdapter(mAdapter);
		mPullGridV.setOnItemClickListener(this);
		
		// Requires the "data" extra that callMe sets.
		Album album = (Album) getIntent().getSerializableExtra("data");
		tv_title.setText(album.getName());
		albumId = album.getId();
		
		loadData();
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
		// Passes the whole mList, so the viewer can move across every loaded page.
		PhotoAct.openPhotos(SightAlbumAct.this, mList, position);
	}
	
	private void loadData(){
		showLoadingDialog();
		String url = "https://api.tripshare.example/album/" + albumId;
		Uri.Builder builder = Uri.parse(url).buildUpon();
		String userkey = UserPreference.getUserKey(getApplicationContext());
		builder.appendQueryParameter("ak", userkey);
		// After two pages have loaded, pageIndex is 1 and this asks for page 2.
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex+1));
		builder.appendQueryParameter("pageSize", String.valueOf(20));
		
		BasicRequest<AlbumPhotoResponse> request = new BasicRequest<AlbumPhotoResponse>(
				builder.toString(),
				AlbumPhotoResponse.class,
				new Response.Listener<AlbumPhotoResponse>() {
					@Override
					public void onResponse(AlbumPhotoResponse response) {
						dismissLoadingDialog();
						if(AppUtils.handleResponse(getApplicationContext(), response)) {
							// The list is cleared only on an accepted response, so a failed
							// refresh keeps the old photos on screen.
							if(pageIndex==-1) mList.clear();
							
							List<Photo> tempList = response.getData().getPhotos();
							
							// pageIndex advances only when photos arrive, so after an empty page
							// the next pull-up asks for the same index again.
							if(tempList!=null&&tempList.size()>0){
								pageIndex+=1;
								mList.addAll(tempList);
							}else{
								AppUtils.showInfoToast(getApplicationContext());
							}
							mAdapter.notifyDataSetChanged();
							// INVISIBLE hides the empty-state text but keeps its layout space.
							if(mList.size() <= 0) tv_no_data.setVisibility(View.VISIBLE);
							else tv_no_data.setVisibility(View.INVISIBLE);
						}
						
						// Runs even when handleResponse rejects the response so the pull indicator
						// always stops.
						mPullGridV.onRefreshComplete();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
						mPullGridV.onRefreshComplete();
					}
				});
		addRequest(request, TAG + "loadData");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so the analytics agent sees each pause and resume of this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
