/*
 * Shows sight search results in a pull-to-refresh grid, starting from a first list and keyword
 * passed in the launching Intent, then fetching more pages from the server by keyword. The search
 * bar, pull-down and pull-up all call loadData, which shares pageIndex with its response callback.
 * Setting pageIndex back to -1 makes the next response replace the list; otherwise each page is
 * appended. Tapping a cell opens the detail screen for that sight's id.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.garbetix.app.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

/* 
 查看按关键字搜索的结果 
 */  
public class SearchSightAct extends BaseActivity implements AdapterView.OnItemClickListener{

	private final String TAG = SearchSightAct.class.getName();
	private SearchBar searchBar  = null;
	private PullToRefreshGridView pullGridV = null;
	private TextView tv_no_data;
	private ArrayList<Sight> sightList = new ArrayList<Sight>();
	private RelateSightAdapter sightAdapter = null;
	private String keyword;
	/**
	 * Index of the last page merged into sightList. At -1 the next request asks for page 0, and
	 * its result replaces the list.
	 */
	private int pageIndex = -1; //分页
	
	/**
	 * Hands over a first page of results and the keyword that produced them. onCreate reads them
	 * back under the same extra keys, so the keys must stay in step.
	 */
	public static void callMe(Activity act,ArrayList<Sight> list,String keyword){
		Intent intent = new Intent(act, SearchSightAct.class);
		intent.putExtra("data", list);
		intent.putExtra("keyword", keyword);
		act.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_sight);
		tv_no_data = (TextView)findViewById(R.id.tv_no_data);
		
		searchBar = (SearchBar)findViewById(R.id.searchbar);
		searchBar.setSearchOn(true);
		searchBar.setListener(new SearchBar.SearchBarListener() {
			
			@Override
			public void onTextChanged(CharSequence s) {
			}
			
			@Override
			public void onSearch(String content) {
				// A new keyword restarts paging, so its first page replaces the old results
				// instead of being appended.
				pageIndex=-1;
				keyword = content;
				loadData();
			}
		});
		
		pullGridV = (PullToRefreshGridView)findViewById(R.id.pull_refresh_grid);
		pullGridV.setMode(PullToRefreshBase.Mode.BOTH);
		pullGridV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>(){

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				pageIndex=-1;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// pageIndex is left as it is, so the request asks for the page after the last one
				// merged.
				loadData();
			}
			
		});
		
		sightAdapter = new RelateSightAdapter(this, sightList);
		pullGridV.setAdapter(sightAdapter);
		pullGridV.setOnItemClickListener(this);
		
		keyword = getIntent().getStringExtra("keyword");
		searchBar.injectText(keyword);
		// The extra comes back as a Serializable, so the cast is unchecked. A null or empty list
		// shows the no-data label instead of filling the grid.
		@SuppressWarnings("unchecked")
		ArrayList<Sight> tempList =  (ArrayList<Sight>)getIntent().getSerializableExtra("data");
		if(tempList != null && tempList.isEmpty() == false){
			sightList.addAll(tempList);
			sightAdapter.notifyDataSetChanged();
		}else{
			tv_no_data.setVisibility(View.VISIBLE);
		}
	}


	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Sight sight = (Sight) parent.getAdapter().getItem(position);
		SightInfoAct.callMe(this, sight.getId());
	}

	void loadData(){
		// With no keyword, no request is sent, but the refresh indicator is still stopped so a
		// pull does not keep spinning.
		if(TextUtils.isEmpty(keyword)){
			AppUtils.showToast(getApplicationContext(), R.string.search_hint);
			pullGridV.onRefreshComplete();
			return;
		}
		
		showLoadingDialog();
		String url = "https://api.tripapp.example/sightseeing/";
		Uri.Builder builder = Uri.parse(url).buildUpon();
		String userkey = UserPreference.getUserKey(this);
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("keyword", keyword);
		
		// Asks for the page after the last merged one, 18 items per page. From -1 this asks for
		// page 0; after page 0 is merged, a pull-up asks for page 1.
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex+1));
		builder.appendQueryParameter("pageSize", String.valueOf(18));
		
		BasicRequest<SightListResponse> request = new BasicRequest<SightListResponse>(Request.Method.GET, 
				builder.toString(), 
				SightListResponse.class, 
				new Response.Listener<SightListResponse>() {

					@Override
					public void onResponse(SightListResponse response) {
						if(AppUtils.handleResponse(getApplicationContext(), response) == true){
							// Clearing here rather than when the request is sent keeps the old
							// results on screen until the replacement page arrives.
							if(pageIndex==-1){
								sightList.clear();
							}
							List<Sight> tempList = response.getData().getSightseeings();
							// pageIndex advances only on a non-empty page. An empty or null page
							// leaves it unchanged, so the next pull-up asks for the same page
							// again.
							if(null != tempList && tempList.size()>0){
								pageIndex++;
								sightList.addAll(tempList);
							}
							
							sightAdapter.notifyDataSetChanged();
							if(sightList.isEmpty()){
								AppUtils.showToast(getApplicationContext(), R.string.no_data);
								tv_no_data.setVisibility(View.VISIBLE);
							}else{
								tv_no_data.setVisibility(View.INVISIBLE);
							}
						}
						// Runs whether or not handleResponse accepted the response, so the pull
						// indicator and loading dialog close in both cases.
						pullGridV.onRefreshComplete();
						dismissLoadingDialog();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.showGenericError(getApplicationContext());
						pullGridV.onRefreshComplete();
						dismissLoadingDialog();
					}
				});
		
		addRequest(request, new StringBuilder(TAG).append("loadData").toString());
	
	}
}
