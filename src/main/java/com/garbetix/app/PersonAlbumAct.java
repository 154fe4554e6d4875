/*
 * Shows the photos of one album, passed in the launching intent, as a pull-to-refresh grid loaded
 * in pages of 20. Pulling down resets paging and reloads from page 0, while pulling up asks for
 * the next page. Both go through loadData, whose response clears or extends mList, refreshes the
 * adapter, toggles the empty-state text and ends the refresh animation. Tapping a photo opens a
 * viewer on the whole loaded list, starting at that position.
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

import java.util.ArrayList;
import java.util.List;

/** 个人相册 */
public class PersonAlbumAct extends BaseSessionAct implements AdapterView.OnItemClickListener {
    
    private final String TAG = PersonAlbumAct.class.getName();
    
    private int albumId;
    private TextView tv_title = null;
    private TextView tv_no_data = null;
    private PullToRefreshGridView mPullGridV = null;
    private HallPhotoGridAdater mAdapter = null;
    /**
     * The grid adapter is given this same instance, so changes here appear after
     * notifyDataSetChanged.
     */
    private ArrayList<Photo> mList = new ArrayList<Photo>();
    
    /**
     * -1 means no page has loaded yet; each request sends pageIndex+1, so the first request asks
     * for page 0.
     */
    private int pageIndex = -1;
    
    public static void callMe(Activity act, Album album) {
        Intent intent = new Intent(act, PersonAlbumAct.class);
        // The album travels as a serializable extra under "data"; onCreate reads it back and calls
        // getName on it without a null check.
        intent.putExtra("data", album);
        act.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_album);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        
        mPullGridV = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        // BOTH turns on pull-down to reload and pull-up to load more.
        mPullGridV.setMode(PullToRefreshBase.Mode.BOTH);
        mPullGridV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Reset before loading so the request asks for page 0 and the response clears the
                // old photos before adding.
                pageIndex = -1;
                loadData(); 
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadData();
            }
            
            
        });
        mAdapter = new HallPhotoGridAdater(this, mList);
        mPullGridV.setAdapter(mAdapter);
        mPullGridV.setOnItemClickListener(this);
        
        // The album is read before the first load so that albumId is already set when loadData
        // builds the URL path.
        Album album = (Album) getIntent().getSerializableExtra("data");
        tv_title.setText(album.getName());
        albumId = album.getId();
        
        loadData();
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            default: {
                
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the whole loaded list with the tapped index, so the viewer can show photos beyond
        // the tapped one.
        PhotoAct.openPhotos(this, mList, position);
    }
    
    private void loadData() {
        showLoadingDialog();
        
        String url = "https://api.travelmate.example/album/"+this.albumId;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        
        String userkey = UserPreference.getUserKey(getApplicationContext());
        builder.appendQueryParameter("ak", userkey);
        
        builder.appendQueryParameter("pageIndex", String.valueOf(this.pageIndex+1));
        builder.appendQueryParameter("pageSize", String.valueOf(20));
        
        BasicRequest<AlbumPhotoResponse> request = new BasicRequest<AlbumPhotoResponse>(builder.toString(), AlbumPhotoResponse.class, new Response.Listener<AlbumPhotoResponse>() {
            
            @Override
            public void onResponse(AlbumPhotoResponse response) {
                dismissLoadingDialog();
                if (AppUtils.handleResponse(getApplicationContext(), response)) {
                    // The list is cleared only when a reload from page 0 succeeds; a failed
                    // response leaves the grid as it was.
                    if (pageIndex == -1) {
                        mList.clear();
                    }
                    
                    List<Photo> tempList = response.getData().getPhotos();
                    // For an empty page, an info toast is shown and pageIndex stays put, so the
                    // next pull-up asks for the same page again.
                    if (tempList != null && tempList.size() > 0) {
                        pageIndex++;
                        mList.addAll(tempList);
                    } else {
                        AppUtils.showInfoToast(getApplicationContext());
                    }
                    
                    mAdapter.notifyDataSetChanged();
                    
                    // The empty-state text is shown only when nothing at all is loaded, not when a
                    // later page comes back empty.
                    if (mList.size() == 0) {
                        tv_no_data.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_data.setVisibility(View.INVISIBLE);
                    }
                }
                // Runs on both success and failure of handleResponse so the pull indicator stops
                // either way.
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
        
        addRequest(request, TAG+"loadData");
        
    }
}
