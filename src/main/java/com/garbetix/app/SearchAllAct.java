/*
 * Runs one keyword search that returns users, routes and sights together, and shows a short
 * preview of each kind with its total count. The search bar's onSearch stores the keyword in
 * searchText and calls loadSearchData. Its response callback refills the three backing lists in
 * place and notifies their adapters, so the adapters built in onCreate keep showing the same list
 * objects. Tapping a count row hands the current preview list and keyword to the matching per-type
 * search screen. Tapping an item opens a chat, a sight page or a route page.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.RelateSightAdapter;
import com.garbetix.app.adapter.RouteAdapter;
import com.garbetix.app.adapter.UserListAdapter;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.Route;
import com.garbetix.app.model.RouteData;
import com.garbetix.app.model.Sight;
import com.garbetix.app.model.SightListData;
import com.garbetix.app.model.User;
import com.garbetix.app.model.UserListData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.SearchResponse;
import com.garbetix.app.widget.SearchBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchAllAct extends BaseActivity {

    /**
     * Passed to addRequest as the tag for this screen's search request.
     */
    private final String TAG = SearchAllAct.class.getName();
    
    private SearchBar searchBar = null;
    
    /**
     * Made visible only after a successful response; until then it keeps the visibility set in the
     * layout.
     */
    private View lay_search_result;
    
    private ListView userListV = null;
    private TextView tv_user_count;
    private UserListAdapter userAdapter = null;
    private ArrayList<User> userList = new ArrayList<User>();
    
    private GridView sightGirdV = null;
    private TextView tv_sight_count;
    private ArrayList<Sight> sightList = new ArrayList<Sight>();
    private RelateSightAdapter sightAdapter = null;
    
    private TextView tv_route_count;
    private ListView routeListV = null;
    private ArrayList<Route> routeList = new ArrayList<Route>();
    private RouteAdapter routeAdapter = null;
    
    /**
     * These server totals are shown instead of the list sizes, because each list holds only the
     * first page of results.
     */
    private int userCount = 0;
    private int sightCount = 0;
    private int routeCount = 0;
    
    /**
     * Stays null until the first search, so tapping a count row before searching hands a null
     * keyword to the next screen.
     */
    private String searchText = null;
    
    /**
     * Starts the screen with no extras; it shows nothing until the user searches.
     */
    public static void callMe(Activity act){
        Intent intent = new Intent(act, SearchAllAct.class);
        act.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_all);
        
        searchBar = (SearchBar) findViewById(R.id.searchbar);
        searchBar.setSearchOn(true);
        
        lay_search_result = findViewById(R.id.lay_search_result);
        tv_user_count = (TextView) findViewById(R.id.tv_count_user);
        userListV = (ListView) findViewById(R.id.list_user);
        tv_sight_count = (TextView) findViewById(R.id.tv_count_sight);
        sightGirdV = (GridView) findViewById(R.id.grid_sight);
        tv_route_count = (TextView) findViewById(R.id.tv_count_route);
        routeListV = (ListView) findViewById(R.id.list_route);

        View tv_not_user = findViewById(R.id.tv_no_user);
        // The placeholder views appear whenever an adapter is empty, including before any search.
        userListV.setEmptyView(tv_not_user);
        
        View tv_no_sight = findViewById(R.id.tv_no_sight);
        sightGirdV.setEmptyView(tv_no_sight);
        
        View tv_no_route = findViewById(R.id.tv_no_route);
        routeListV.setEmptyView(tv_no_route);
        
        // Only onSearch triggers loading; text changes are ignored, so typing alone never sends a
        // request.
        searchBar.setListener(new SearchBar.SearchBarListener() {
            
            @Override
            public void onTextChanged(CharSequence s) {
            }
            
            @Override
            public void onSearch(String content) {
                searchText = content;
                loadSearchData();
            }
        });
        
        // Tapping the avatar opens the profile, while tapping the row (below) opens a chat with
        // that user.
        userAdapter = new UserListAdapter(this, userList, new HeadClickListener() {
            @Override
            public void onHeadClick(User user) {
                AppUtils.openUserProfile(SearchAllAct.this, user.getId());
            }
        });
        userListV.setAdapter(userAdapter);
        userListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = (User) parent.getAdapter().getItem(position);
                ChatAct.openUserChat(SearchAllAct.this, user);
            }
        });
        
        sightAdapter = new RelateSightAdapter(this, sightList);
        sightGirdV.setAdapter(sightAdapter);
        sightGirdV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Sight sight = (Sight) parent.getAdapter().getItem(position);
                SightInfoAct.callMe(SearchAllAct.this, sight.getId());
            }
        });
        
        routeAdapter = new RouteAdapter(this, routeList);
        routeListV.setAdapter(routeAdapter);
        routeListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Route route = (Route) parent.getAdapter().getItem(position);
                RouteDetailAct.callMe(SearchAllAct.this, route.getId(), route.getName());
            }
        });
    }
    
    /**
     * Each count row passes its whole preview list, along with the keyword, to the screen that
     * pages through that result type.
     */
    public void onClick(View v){
        switch(v.getId()){
        case R.id.btn_back:
            finish();
            break;
        case R.id.lay_user_count:
            SearchUserAct.callMe(this, userList, searchText);
            break;
        case R.id.lay_sight_count:
            SearchSightAct.callMe(this, sightList, searchText);
            break;
        case R.id.lay_route_count:
            SearchRouteAct.callMe(this, routeList, searchText);
            break;
        }
    }
    

    /**
     * 加载搜索结果（用户、路线、景点）
     */
    void loadSearchData() {
     	 // Both the success and error callbacks dismiss this dialog, so every request ends with it
     	 // closed.
     	 showLoadingDialog();
     	 String url = "https://api.tripapp.example/search";
     	 Uri.Builder builder = Uri.parse(url).buildUpon();
         
		 String userkey = UserPreference.getUserKey(getApplicationContext());
		 builder.appendQueryParameter("ak", userkey);
		 // Always asks for page 0 with 6 items per page; this screen only previews results, and
		 // the per-type screens load further pages.
		 builder.appendQueryParameter("pageIndex", String.valueOf(0));
		 builder.appendQueryParameter("pageSize", String.valueOf(6));
		 builder.appendQueryParameter("keyword", searchText);
         
         BasicRequest<SearchResponse> request = new BasicRequest<SearchResponse>(builder.toString(),SearchResponse.class, new Response.Listener<SearchResponse>() {
    		@Override
			public void onResponse(SearchResponse response) {
    			
    			// If handleResponse returns false, the lists, counts and result layout keep their
    			// previous state, but the dialog is still dismissed below.
    			if(AppUtils.handleResponse(getApplicationContext(), response)){
    				// All three sections are handled the same way: the total goes into the count
    				// label, and the list is cleared, refilled and its adapter notified. For
    				// example, a total of 23 with 6 users returned shows "23" over six rows.
    				UserListData userListData = response.getData().getUsers();
    				userCount = userListData.getTotal();
    				tv_user_count.setText(String.valueOf(userCount));
    				List<User> tempUser = userListData.getUsers();
    				// Clearing first makes a new search replace the old results instead of
    				// appending to them; a null or empty section leaves the list empty, so its
    				// empty view appears.
    				userList.clear();
    				if(null != tempUser && !tempUser.isEmpty())
    					userList.addAll(tempUser);
    				userAdapter.notifyDataSetChanged();
    				
    				RouteData routeData = response.getData().getRoutes();
    				routeCount = routeData.getTotal();
    				tv_route_count.setText(String.valueOf(routeCount));
    				List<Route> tempRoute = routeData.getRoutes();
    				routeList.clear();
    				if(null != tempRoute && !tempRoute.isEmpty())
    					routeList.addAll(tempRoute);
    				routeAdapter.notifyDataSetChanged();
    				
    				SightListData sightData = response.getData().getSightseeings();
    				sightCount = sightData.getTotal();
    				tv_sight_count.setText(String.valueOf(sightCount));
    				List<Sight> tempSight = sightData.getSightseeings();
    				sightList.clear();
    				if(null != tempSight && !tempSight.isEmpty())
    					sightList.addAll(tempSight);
    				sightAdapter.notifyDataSetChanged();
    				
    				lay_search_result.setVisibility(View.VISIBLE);
    			}
    			
    			dismissLoadingDialog();
    		}
         },new Response.ErrorListener() {

     		@Override
 			public void onErrorResponse(VolleyError error) {
    			// On a network or parse error the previous results stay on screen unchanged.
    			dismissLoadingDialog();
    			AppUtils.showGenericError(getApplicationContext());
 			}
 		});
     	 
     	addRequest(request, TAG);

	}
    
    @Override
	protected void onPause() {
		super.onPause();
		// The analytics session calls are paired in onPause and onResume so each visible period of
		// this screen is counted.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
