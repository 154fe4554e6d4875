/*
 * Shows route search results in a pull-to-refresh list that starts from the preview list and
 * keyword passed to callMe, then pages further results from the route endpoint. The field page
 * holds the index of the last page loaded, with -1 meaning none. A new search or a pull-down
 * resets it to -1, so loadData requests page 0 and the response replaces the list. A pull-up keeps
 * page and requests the next page, whose rows are appended. page advances only when a response
 * brings routes, so an empty page is requested again on the next pull-up.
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
import com.garbetix.app.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 路线搜索
 */
public class SearchRouteAct extends BaseActivity implements AdapterView.OnItemClickListener{

    private final String TAG = SearchRouteAct.class.getName();
    
    private TextView tv_no_data;
    
    private SearchBar searchbar = null;
    
    private String keyword;
    
    private PullToRefreshListView mPullRefreshListView;
    
    private List<Route> mList = new ArrayList<Route>();
    private RouteAdapter mAdapter = null;
    
    /**
     * Starts at -1 even when preview rows are shown. The first pull-up therefore sends pageIndex
     * 0, and the response replaces the preview rows instead of appending after them. For example,
     * 10 routes returned clear the list and set page to 0, and the next pull-up sends pageIndex 1
     * and appends.
     */
    private int page = -1;
    
    /**
     * The extras "data" and "keyword" are read back in onCreate.
     */
    public static void callMe(Activity act, ArrayList<Route> list, String keyword){
        Intent intent = new Intent(act, SearchRouteAct.class);
        intent.putExtra("data", list);
        intent.putExtra("keyword", keyword);
        act.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_route);

        tv_no_data = (TextView) findViewById(R.id.tv_no_data);

        searchbar = (SearchBar) findViewById(R.id.searchbar);
        searchbar.setSearchOn(true);
        searchbar.setListener(new SearchBar.SearchBarListener() {
            
            @Override
            public void onTextChanged(CharSequence s) {
            }
            
            @Override
            public void onSearch(String content) {
            	// page is reset before the new keyword is used, so the first page of the new
            	// search replaces the old rows.
            	page = -1;
                keyword = content;
                loadData();
            }
        });
        
        
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        
        // BOTH enables pull-down (reload from page 0) and pull-up (next page), as handled by the
        // listener below.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = -1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        };
    
        mPullRefreshListView.setOnRefreshListener(refreshListener);
        mAdapter = new RouteAdapter(this, mList);
        mPullRefreshListView.setAdapter(mAdapter);
        mPullRefreshListView.setOnItemClickListener(this);
        
        keyword = getIntent().getStringExtra("keyword");
        searchbar.injectText(keyword);
        
        // When the list is null or empty, only the no-data text is shown; no request is made when
        // the screen opens.
        @SuppressWarnings("unchecked")
        ArrayList<Route> tempList = (ArrayList<Route>) getIntent().getSerializableExtra("data");
		if (null != tempList && !tempList.isEmpty()) {
			mList.addAll(tempList);
			mAdapter.notifyDataSetChanged();
		} else {
			tv_no_data.setVisibility(View.VISIBLE);
		}
    }
    
    public void onClick(View v){
        switch(v.getId()){
        case R.id.btn_back:
            finish();
            break;
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Route route = (Route) parent.getAdapter().getItem(position);
		RouteDetailAct.callMe(this, route.getId(),route.getName());
	}
	
    /**
     * 加载路线数据
     */
    void loadData() {
        // With no keyword, a toast is shown and the pull indicator is stopped; no dialog was
        // opened, so none needs to be dismissed.
        if (TextUtils.isEmpty(keyword)) {
            AppUtils.showToast(getApplicationContext(), R.string.search_hint);
            mPullRefreshListView.onRefreshComplete();
        } else {
            showLoadingDialog();
            String url = "https://api.tripapp.example/route/";
            Uri.Builder builder = Uri.parse(url).buildUpon();
            builder.appendQueryParameter("keyword", keyword);
            // Requests the page after the last one loaded, which is page 0 after a reset.
            builder.appendQueryParameter("pageIndex", String.valueOf(page + 1));
            BasicRequest<RouteResponse> request = new BasicRequest<RouteResponse>(
                    Request.Method.GET, builder.toString(), RouteResponse.class,
                    new Response.Listener<RouteResponse>() {
                        @Override
                        public void onResponse(RouteResponse response) {
                            if (AppUtils.handleResponse(getApplicationContext(), response)) {
                            	// The list is cleared here, inside the success path, so a failed
                            	// reload keeps the old rows.
                            	if(page == -1)
                            		mList.clear();
                                List<Route> tempList = response.getData().getRoutes();
                                // page is advanced only when routes arrive, so an empty page does
                                // not move the paging forward.
                                if (null != tempList && tempList.size() > 0) {
                                    page++;
                                    mList.addAll(tempList);
                                }
                                mAdapter.notifyDataSetChanged();
                                // INVISIBLE hides the no-data text but keeps its space in the
                                // layout.
                                if (mList.isEmpty()) {
                                    AppUtils.showToast(getApplicationContext(), R.string.no_data);
                                    tv_no_data.setVisibility(View.VISIBLE);
                                }else
                                	tv_no_data.setVisibility(View.INVISIBLE);
                            }
                            // This also runs when handleResponse rejects the response, so the pull
                            // indicator and dialog never stay open.
                            mPullRefreshListView.onRefreshComplete();
                            dismissLoadingDialog();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppUtils.showGenericError(getApplicationContext());
                            mPullRefreshListView.onRefreshComplete();
                            dismissLoadingDialog();
                        }
                    });
            // The tag is the class name with "loadData" appended.
            addRequest(request, new StringBuilder(TAG).append("loadData").toString());
        }
    }
}
