/*
 * Shows, in a pull-to-refresh grid, the sights a given user has been to, loaded page by page from
 * a per-user endpoint. The user id comes from the "id" extra set by callMe. Pulling down restarts
 * from the first page and replaces the grid's contents, while pulling up appends the next page.
 * Tapping a sight opens its detail screen.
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

/**
 * 用户去过的地方
 *
 */
public class UserBeentoAct extends BaseSessionAct implements AdapterView.OnItemClickListener{

	private final String TAG = UserBeentoAct.class.getName();
	private PullToRefreshGridView mPullRefreshListView;
	private List<Sight> mList = new ArrayList<Sight>();
	private RelateSightAdapter mAdapter = null;
	/**
	 * Index of the last page that returned items; -1 means nothing loaded yet, and each request
	 * asks for page + 1.
	 */
	private int page = -1;
    /**
     * Stays -1 if the intent has no "id" extra, and is then put into the URL as -1.
     */
    private int userId=-1;
	
	public static void callMe(Activity act, int userId){
		Intent intent = new Intent(act, UserBeentoAct.class);
        intent.putExtra("id", userId);
        act.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_beento);
		init();
	}
	
	private void init(){
	    userId = this.getIntent().getIntExtra("id", -1);
	    mPullRefreshListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        // BOTH enables the pull-down and pull-up gestures, routed to the two callbacks below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Resetting to -1 makes the next request ask for page 0 and makes its reply clear
                // the list before adding.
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
        // The first load is started directly here, after the grid is put into its refreshing
        // state.
        loadData();
    }
	
	private void loadData(){
        showLoadingDialog();
        String userkey = UserPreference.getUserKey(this);

        String url = String.format("https://api.travelapp.example/user/%d/been/sightseeing", userId);
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("ak", userkey);
        // For example, on first load page is -1, so pageIndex is 0; after a non-empty reply page
        // becomes 0 and the next pull-up asks for 1.
        builder.appendQueryParameter("pageIndex", String.valueOf(page + 1));

        BasicRequest<SightListResponse> request = new BasicRequest<SightListResponse>(
                Method.GET, builder.toString(), SightListResponse.class,
                new Response.Listener<SightListResponse>() {
                    public void onResponse(SightListResponse response) {
                        dismissLoadingDialog();
                        if (AppUtils
                                .handleResponse(UserBeentoAct.this, response)) {
                            // The clear is decided at reply time, so a pull-down reply replaces
                            // the list even when it comes back empty.
                            if(page==-1){
                                mList.clear();
                            }
                            List<Sight> tempList = response.getData()
                                    .getSightseeings();
                            if (tempList != null && tempList.size() > 0) {
                            	// page only advances on a non-empty page, so after an empty reply
                            	// the next pull-up asks for the same index again.
                            	page++;
                            	mList.addAll(tempList);
                            }
                            mAdapter.notifyDataSetChanged();
                            // The no-data toast fires only when the whole list is empty, not when
                            // a later page adds nothing.
                            if (mList.isEmpty()) {
                                AppUtils.showToast(UserBeentoAct.this,
                                        R.string.no_data);
                            }
                        }
                        // Ends the refresh animation for every successful reply, accepted by
                        // handleResponse or not.
                        mPullRefreshListView.onRefreshComplete();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dismissLoadingDialog();
                        AppUtils.showGenericError(getApplicationContext());
                        mPullRefreshListView.onRefreshComplete();
                    }
                });
        this.addRequest(request, TAG+"loadData");
    }

	
	@Override
    public void onItemClick(AdapterView<?> list, View arg1, int position, long arg3) {
		Sight sight = (Sight)((Adapter)list.getAdapter()).getItem(position);
        TravelSightDetailAct.startById(this, sight.getId());
    }
	
	public void onClick(View v) {
	   switch(v.getId()){
	   case R.id.btn_back:
	       finish();
	       break;
	   }
	}
}
