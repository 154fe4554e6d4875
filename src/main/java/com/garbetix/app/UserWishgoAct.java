/*
 * Shows, in a pull-to-refresh grid, the sightseeing spots a user wants to visit, loaded page by
 * page from the server. page holds the index of the last page added and starts at -1. Each request
 * asks for page + 1, and a pull-down resets page to -1 so the next response replaces mList instead
 * of adding to it. The adapter wraps mList directly, so changes show after notifyDataSetChanged,
 * and tapping a tile opens that sight's detail screen.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request.Method;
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

import java.util.ArrayList;
import java.util.List;

public class UserWishgoAct extends BaseSessionAct implements AdapterView.OnItemClickListener {

    private final String TAG = UserWishgoAct.class.getName();
    private PullToRefreshGridView mPullRefreshListView;
    private RelateSightAdapter mAdapter = null;
    private List<Sight> mList = new ArrayList<Sight>();
    /**
     * Index of the last page added; -1 means nothing is loaded yet, so the next request asks for
     * index 0 and its response clears the list first.
     */
    private int page = -1;
    /**
     * Stays -1 when the intent has no id extra, and loadData still puts that value into the URL.
     */
    private int userId = -1;
    
    /**
     * Unlike UserInfoActV3.callMe, this one makes no login check before starting.
     */
    public static void callMe(Activity act, int userId) {
            Intent intent = new Intent(act, UserWishgoAct.class);
            intent.putExtra("id", userId);
            act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_wishgo);

        init();
    }

    private void init() {
        
        userId = getIntent().getIntExtra("id", -1);
        
        mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        // BOTH enables pull-down, which reloads from the first page, and pull-up, which fetches
        // the next page.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                page = -1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) { 
                loadData();
            }
        });

        mAdapter = new RelateSightAdapter(this, mList);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnItemClickListener(this);
        mPullRefreshListView.setRefreshing();
        
        loadData();
    }
    
    
    private void loadData() {
        
        showLoadingDialog();
        
        String userkey = UserPreference.getUserKey(this);

        String url = String.format("https://api.tripapp.example/user/%d/want/sightseeing", userId);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("ak", userkey);
        // For example, page -1 asks for pageIndex 0; after one non-empty page, page is 0 and the
        // next pull-up asks for 1.
        builder.appendQueryParameter("pageIndex", String.valueOf(page + 1));

        BasicRequest<SightListResponse> request = new BasicRequest<SightListResponse>(Method.GET, builder.toString(), SightListResponse.class, new Response.Listener<SightListResponse>() {
            @Override
            public void onResponse(SightListResponse response) {
                // The refresh indicator and the loading dialog are closed before the response is
                // checked, so they close even when handleResponse rejects it.
                mPullRefreshListView.onRefreshComplete();
                dismissLoadingDialog();

                if (AppUtils.handleResponse(UserWishgoAct.this, response)) {

                    // The list is cleared here in the response rather than in the pull-down
                    // handler, so the old items stay visible until the new first page arrives.
                    if (page == -1) {
                        mList.clear();
                    }

                    List<Sight> tempList = response.getData().getSightseeings();

                    // page advances only on a non-empty result, so a pull-up past the end asks for
                    // the same index again next time.
                    if (tempList != null && tempList.size() > 0) {
                        page++;
                        mList.addAll(tempList);
                    }

                    mAdapter.notifyDataSetChanged();
                    
                    // The toast shows only when nothing at all is loaded, not when a later page
                    // comes back empty.
                    if(mList.isEmpty()) {
                        AppUtils.showToast(UserWishgoAct.this, R.string.no_data);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPullRefreshListView.onRefreshComplete();
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
            }
        });
        addRequest(request, TAG);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
        // Reads the sight through the parent's adapter at the clicked position.
        Sight sight = (Sight) ((Adapter) parent.getAdapter()).getItem(position);

        TravelSightDetailAct.startById(this, sight.getId());
    }
    
    /**
     * Only the back button is handled here, and it closes the screen; no listener for it is set in
     * this class.
     */
    public void onClick(View v){
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        }
    }

}
