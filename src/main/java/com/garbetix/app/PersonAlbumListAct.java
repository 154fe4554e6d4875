/*
 * Lists the albums of one user, whose id comes from the launching intent, in a pull-to-refresh
 * grid loaded page by page. Pulling down resets paging and reloads from page 0, while pulling up
 * requests the next page. Both call loadData, whose response clears or extends mList, refreshes
 * the adapter, toggles the empty-state text and stops the refresh animation. Tapping an album
 * opens PersonAlbumAct for that album.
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
import com.garbetix.app.adapter.AlbumListAdapter;
import com.garbetix.app.model.Album;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.AlbumListResponse;
import com.garbetix.app.volley.BasicRequest;

import java.util.ArrayList;
import java.util.List;

public class PersonAlbumListAct extends BaseSessionAct implements AdapterView.OnItemClickListener {
    
    private final String TAG = PersonAlbumListAct.class.getName();
    
    /**
     * Read from the "id" extra, defaulting to 0 when it is absent; the refresh listener reads this
     * field when a pull happens.
     */
    private int userId;
    private TextView tv_no_data = null;
    private PullToRefreshGridView pullGirdV = null;
    /**
     * The same list instance is given to AlbumListAdapter, so updates show after
     * notifyDataSetChanged.
     */
    private List<Album> mList = new ArrayList<Album>();
    private AlbumListAdapter mAdapter = null;
    
    /**
     * -1 means no page has loaded yet; the request sends pageIndex+1, so the first request asks
     * for page 0.
     */
    private int pageIndex = -1;
    
    public static void callMe(Activity act, int userId) {
        Intent intent = new Intent(act, PersonAlbumListAct.class);
        intent.putExtra("id", userId);
        act.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_album_list);
        
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        
        pullGirdV = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        // BOTH enables pull-down to reload and pull-up to load more.
        pullGirdV.setMode(PullToRefreshBase.Mode.BOTH);
        pullGirdV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Reset first so the request asks for page 0 and the response clears the old
                // albums.
                pageIndex = -1;
                loadData(userId);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                loadData(userId);
            }
            
        });
        
        mAdapter = new AlbumListAdapter(this, mList);
        pullGirdV.setAdapter(mAdapter);
        pullGirdV.setOnItemClickListener(this);
        
        // userId is only set here, before the first load; the refresh callbacks use this value
        // later.
        userId = getIntent().getIntExtra("id", 0);
        loadData(userId);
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
        // Takes the album from the adapter at the tapped position and opens its photo grid.
        Album album = (Album) parent.getAdapter().getItem(position);
        PersonAlbumAct.callMe(this, album);
    }
    
    /**
     * The parameter goes into the URL path; every caller here passes the userId field.
     */
    void loadData(int userId) {
        showLoadingDialog();
        
        String url = "https://api.travelmate.example/album/user/"+userId;
        Uri.Builder builder = Uri.parse(url).buildUpon();
        
        String userkey = UserPreference.getUserKey(getApplicationContext());
        builder.appendQueryParameter("ak", userkey);
        // Only the user key and the page number are added as query parameters.
        builder.appendQueryParameter("pageIndex", String.valueOf(this.pageIndex+1));
        
        BasicRequest<AlbumListResponse> request = new BasicRequest<AlbumListResponse>(builder.toString(), AlbumListResponse.class, new Response.Listener<AlbumListResponse>() {
            
            @Override
            public void onResponse(AlbumListResponse response) {
                dismissLoadingDialog();
                if (AppUtils.handleResponse(getApplicationContext(), response)) {
                    // The list is cleared only after a successful reload from page 0, so an error
                    // keeps the old albums on screen.
                    if (pageIndex == -1) {
                        mList.clear();
                    }
                    
                    List<Album> tempList = response.getData().getAlbums();
                    // An empty page shows an info toast and leaves pageIndex unchanged, so the
                    // next pull-up asks for the same page again.
                    if (tempList != null && tempList.size() > 0) {
                        pageIndex++;
                        mList.addAll(tempList);
                    } else {
                        AppUtils.showInfoToast(getApplicationContext());
                    }
                    
                    mAdapter.notifyDataSetChanged();
                    
                    // The empty-state text depends on the whole list, so it is shown only when no
                    // albums are loaded at all.
                    if (mList.size() == 0) {
                        tv_no_data.setVisibility(View.VISIBLE);
                    } else {
                        tv_no_data.setVisibility(View.INVISIBLE);
                    }
                }
                // Called whatever handleResponse returns, so the pull indicator always stops.
                pullGirdV.onRefreshComplete();
            }
            
        }, new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
                pullGirdV.onRefreshComplete();
            }
        });
        
        addRequest(request, TAG+"loadData");
    }
}
