/*
 * Shows the detail screen for one sightseeing spot, loaded either by numeric id or by city name,
 * and lets the user mark it as wanted or visited. onCreate wires the views and adapters, then
 * calls one of the two loadSightInfo overloads. Their success callback hands the sight to
 * setupInfopart, which fills the photo pager, text and counters, stores the sight, and then starts
 * loadRelateSight and loadRelateRoute to fill the two grids. Taps on the want and been panels go
 * to doOptionPost, which adds or removes the mark and, on success, flips the stored flag and
 * adjusts the local count.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.RelateRouteAdapter;
import com.garbetix.app.adapter.RelateSightAdapter;
import com.garbetix.app.adapter.SightPhotoAdapter;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.Route;
import com.garbetix.app.model.Sight;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CodeResponse;
import com.garbetix.app.volley.RouteResponse;
import com.garbetix.app.volley.SightListResponse;
import com.garbetix.app.volley.SightResponse;
import com.garbetix.app.widget.ExpandGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SightInfoAct extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Operation codes for doOptionPost. CODE_WANTGO selects the /want endpoint and the want
	 * counter; any other value selects /been, and the success handler checks CODE_BEENTHERE
	 * explicitly.
	 */
	private int CODE_WANTGO=0,CODE_BEENTHERE=1;

	private ViewPager mPagerV=null;
	private SightPhotoAdapter mPhotoPagerAdapter;
	/**
	 * The same list instance is given to mPhotoPagerAdapter, so setupInfopart appends to it and
	 * notifies the adapter rather than replacing it.
	 */
	private List<Photo> mPhotoList =new ArrayList<Photo>();

	private TextView tv_title,tv_been_count,tv_wish_count,tv_content;
	private View lay_route,lay_sight,btn_sight_map,lay_been_to,lay_wish_to;
	private ExpandGridView gridRoute=null;
	private List<Route> routeList=new ArrayList<Route>();
	private RelateRouteAdapter routeAdapter=null;
	private ExpandGridView gridSight=null;
	private List<Sight> relateList=new  ArrayList<Sight>();
	private RelateSightAdapter mRelateAdapter;
	/**
	 * Local copies of the server's counts and flags, set in setupInfopart and then changed only by
	 * doOptionPost's success handler, so the displayed numbers change without reloading the sight.
	 */
	private int wantCount,beenCount;
	private boolean isWant,isBeen,isMaxed=false;

	/**
	 * Both are set from the loaded sight in setupInfopart. Until then they hold null and 0, and
	 * the more-route and more-sight buttons and doOptionPost pass them on as they are.
	 */
	private String name;
	private int sightId;

	/**
	 * Non-null only after a successful load; the want and been taps check it before posting.
	 */
	private Sight sight=null;

	public static void callMe(Context act,int id){
		Intent intent=new Intent(act, SightInfoAct.class);
		intent.putExtra("id", id);
		act.startActivity(intent);
	}

	/**
	 * Opens the screen for a city's local sight. In onCreate a non-empty city extra takes priority
	 * over any id extra.
	 */
	public static void callMe(Activity act,String city){
		Intent intent=new Intent(act, SightInfoAct.class);
		intent.putExtra("city", city);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sight_info);



		tv_title=(TextView) findViewById(R.id.tv_title);
		mPagerV=(ViewPager)findViewById(R.id.pager);
		mPhotoPagerAdapter =new SightPhotoAdapter(getApplicationContext(), mPhotoList);
		mPagerV.setAdapter(mPhotoPagerAdapter);


		tv_content=(TextView) findViewById(R.id.tv_content);
		tv_content.setMaxLines(5);

		lay_route=findViewById(R.id.lay_route);
		lay_sight=findViewById(R.id.lay_sight);

		btn_sight_map=findViewById(R.id.btn_sight_map);

		tv_wish_count=(TextView) findViewById(R.id.tv_wish_count);
		tv_been_count=(TextView) findViewById(R.id.tv_been_count);
		lay_been_to=findViewById(R.id.lay_been_to);
		lay_wish_to=findViewById(R.id.lay_wish_go);



		//setting sight_route
		gridRoute=(ExpandGridView) findViewById(R.id.grid_route);
		routeAdapter=new RelateRouteAdapter(this, routeList);
		gridRoute.setAdapter(routeAdapter);
		gridRoute.setOnItemClickListener(this);

		//setting sight_relate
		gridSight=(ExpandGridView) findViewById(R.id.grid_sight);
		mRelateAdapter=new RelateSightAdapter(this, relateList);
		gridSight.setAdapter(mRelateAdapter);
		gridSight.setOnItemClickListener(this);

		// A non-empty city selects the city lookup; otherwise the id extra is used, with 0 when it
		// is absent. The id is kept in a local variable, so the sightId field is still filled only
		// by setupInfopart.
		String city=getIntent().getStringExtra("city");
		if (!TextUtils.isEmpty(city)) {
			loadSightInfo(city);
		}else {

			int sightId=getIntent().getIntExtra("id", 0);
			loadSightInfo(sightId);
		}


	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.lay_wish_go:
			if (sight!=null) {
				doOptionPost(CODE_WANTGO, isWant);
			}
			break;

		case R.id.lay_been_to:
			if (sight!=null) {
				doOptionPost(CODE_BEENTHERE, isBeen);
			}
			break;


		// Opens the map screen after copying the sight's name into the location's address.
		// setupInfopart hides this button when the sight has no location.
		case R.id.btn_sight_map:
			Location loc=sight.getLocation();
			if (loc!=null) {
				loc.setAddress(sight.getName());
				MapDetailV2Act.callMe(this, loc,sight.getName());
			}
			break;

		// Switches the description between the five-line limit and Integer.MAX_VALUE, which in
		// effect removes the limit.
		case R.id.btn_sight_read_more:
			if (isMaxed) {
				isMaxed=false;
				tv_content.setMaxLines(5);
			}else {
				isMaxed=true;
				tv_content.setMaxLines(Integer.MAX_VALUE);
			}
			break;

		case R.id.btn_sight_more_route:
			SightRouteAct.callMe(this, sightId, name);
			break;

		case R.id.btn_sight_more_sight:
			SightSightAct.callMe(this, sightId, name);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Both grids share this listener, so the grid's view id decides whether the item is a
		// Sight or a Route. A related sight opens a new instance of this same screen.
		switch (parent.getId()) {
		case R.id.grid_sight:
			Sight sight=(Sight) parent.getAdapter().getItem(position);
			SightInfoAct.callMe(this, sight.getId());
			break;

		case R.id.grid_route:
			Route route=(Route) parent.getAdapter().getItem(position);
			RouteDetailAct.callMe(this, route.getId(), route.getName());
			break;
		}
	}

	/**
	 * Fetches one sight by id, passing the user key as ak. On success the parsed sightseeing
	 * object goes to setupInfopart; on failure only a generic error is shown and the screen stays
	 * unfilled.
	 */
	void loadSightInfo(int id){
		showLoadingDialog();
		String url="https://api.travelguide.example/v2/sightseeing/"+id;
		String userkey=UserPreference.getUserKey(getApplicationContext());
		Uri.Builder builder=Uri.parse(url).buildUpon();
		builder.appendQueryParameter("ak", userkey);


		BasicRequest<SightResponse> request=new BasicRequest<SightResponse>(builder.toString(), SightResponse.class,
				new Response.Listener<SightResponse>() {
					public void onResponse(SightResponse response) {
						dismissLoadingDialog();
						if (AppUtils.handleResponse(getApplicationContext(), response)) {
							Sight sight=response.getData().getSightseeing();
							setupInfopart(sight);
						}
					};
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
					}
				});
		addRequest(request, "loadSightInfoById");
	}

	/**
	 * Same flow as the id overload, but asks the local endpoint for the sight matching a city
	 * name. The id of the sight it returns drives every later request.
	 */
	void loadSightInfo(String city){
		showLoadingDialog();
		String url="https://api.travelguide.example/v2/sightseeing/local";
		String userkey=UserPreference.getUserKey(getApplicationContext());
		Uri.Builder builder=Uri.parse(url).buildUpon();
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("city",city);


		BasicRequest<SightResponse> request=new BasicRequest<SightResponse>(builder.toString(), SightResponse.class,
				new Response.Listener<SightResponse>() {
					public void onResponse(SightResponse response) {
						dismissLoadingDialog();
						if (AppUtils.handleResponse(getApplicationContext(), response)) {
							Sight sight=response.getData().getSightseeing();
							setupInfopart(sight);
						}
					};
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
					}
				});
		addRequest(request, "loadSightInfoByCity");
	}

	/**
	 * Fills the screen from a loaded sight and then starts the two related-content requests, which
	 * need the sight's id and name. A null sight leaves everything untouched.
	 */
	void setupInfopart(Sight sight){
		if (sight!=null) {
			name=sight.getName();
			if (!TextUtils.isEmpty(name)) {
				tv_title.setText(name);
			}
			tv_content.setText(sight.getMore_desc());
			List<Photo> photos=sight.getPhotos();
			if (photos!=null&&!photos.isEmpty()) {
				mPhotoList.addAll(photos);
				mPhotoPagerAdapter.notifyDataSetChanged();
			}
			
			if (sight.getLocation()!=null) {
				btn_sight_map.setVisibility(View.VISIBLE);
			}else {
				btn_sight_map.setVisibility(View.GONE);
			}

			// Flags and counts are copied into fields so doOptionPost can choose POST or DELETE
			// and change the counts locally.
			isBeen=sight.isBeen();
			isWant=sight.isWant();
			beenCount=sight.getBeen_there();
			wantCount=sight.getWant_to();

			String beenStr=String.valueOf(sight.getBeen_there());
			tv_been_count.setText(beenStr);
			String wishStr=String.valueOf(sight.getWant_to());
			tv_wish_count.setText(wishStr);
			// The selected state on the two panels lets their drawables show whether the user has
			// already marked the sight.
			beenStatus(sight.isBeen());
			wantStatus(sight.isWant());

			this.sight=sight;
			sightId=sight.getId();
			loadRelateSight(sightId);
			loadRelateRoute(name);
		}
	}

	private void beenStatus(boolean been) {
		lay_been_to.setSelected(been);
	}

	private void wantStatus(boolean wanted) {
		lay_wish_to.setSelected(wanted);
	}

	/**
	 * Redraws both counters from the local fields, not from the sight object, which still holds
	 * the server's original numbers.
	 */
	private void updateStatusCount(){
		tv_been_count.setText(String.valueOf(beenCount));
		tv_wish_count.setText(String.valueOf(wantCount));
	}

	/**
	 * Requests the first page (pageIndex 0) of at most 6 sights related to sightId. Results are
	 * appended to relateList, and lay_sight is hidden if the list is still empty after the
	 * response. An error only shows a generic message and leaves the section as the layout defines
	 * it.
	 */
	void loadRelateSight(int sightId){
		String url="https://api.travelguide.example/sightseeing/%d/scene";
		url=String.format(url, sightId);
		Uri.Builder builder=Uri.parse(url).buildUpon();
		String userkey=UserPreference.getUserKey(getApplicationContext());
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("pageIndex", String.valueOf(0));
		builder.appendQueryParameter("pageSize", String.valueOf(6));


		BasicRequest<SightListResponse> request=new BasicRequest<SightListResponse>(Request.Method.GET,builder.toString(), SightListResponse.class,
				new Response.Listener<SightListResponse>() {
					public void onResponse(SightListResponse response) {
						if (AppUtils.handleResponse(getApplicationContext(), response)) {
							List<Sight> tempList=response.getData().getSightseeings();
							if (tempList!=null&&!tempList.isEmpty()) {
								relateList.addAll(tempList);
								mRelateAdapter.notifyDataSetChanged();
							}
							if (relateList.isEmpty()) {
								lay_sight.setVisibility(View.GONE);
							}else {
								lay_sight.setVisibility(View.VISIBLE);
							}
						}
					};
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.showGenericError(getApplicationContext());
					}
				});
		addRequest(request, "loadRelateSight");
	}

	/**
	 * Same pattern for routes, but the query uses the sight's name instead of its id. lay_route is
	 * shown only when routeList has items.
	 */
	void loadRelateRoute(String name){
		String url="https://api.travelguide.example/sightseeing/route/all";
		Uri.Builder builder=Uri.parse(url).buildUpon();
		String userkey=UserPreference.getUserKey(getApplicationContext());
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("pageIndex", String.valueOf(0));
		builder.appendQueryParameter("pageSize", String.valueOf(6));
		builder.appendQueryParameter("name", name);


		BasicRequest<RouteResponse> request=new BasicRequest<RouteResponse>(Request.Method.GET,builder.toString(), RouteResponse.class,
				new Response.Listener<RouteResponse>() {
					public void onResponse(RouteResponse response) {
						if (AppUtils.handleResponse(getApplicationContext(), response)) {
							List<Route> tempList=response.getData().getRoutes();
							if (tempList!=null&&!tempList.isEmpty()) {
								routeList.addAll(tempList);
								routeAdapter.notifyDataSetChanged();
							}
							if (routeList.isEmpty()) {
								lay_route.setVisibility(View.GONE);
							}else {
								lay_route.setVisibility(View.VISIBLE);
							}
						}
					};
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppUtils.showGenericError(getApplicationContext());
					}
				});
		addRequest(request, "loadRelateRoute");
	}

	/**
	 * Marks or unmarks the sight for the current user. undo true means the flag is already set, so
	 * the call removes it. Nothing happens unless UserPreference.checkLogin passes.
	 */
	void doOptionPost(final int code,final boolean undo){
		if (UserPreference.checkLogin(this)) {
			String userkey=UserPreference.getUserKey(this);

			String url;
			if (code==CODE_WANTGO) {
				url="https://api.travelguide.example/sightseeing/"+sightId+"/want";
			}else {
				url="https://api.travelguide.example/sightseeing/"+sightId+"/been";
			}

			// DELETE removes the mark and POST adds it. The key travels as a query parameter for
			// DELETE and as a request body field for POST, added after the request is built.
			int method=undo?Request.Method.DELETE:Request.Method.POST;
			showLoadingDialog();


			Uri.Builder builder=Uri.parse(url).buildUpon();
			if (undo) {
				builder.appendQueryParameter("ak", userkey);
			}

			BasicRequest<CodeResponse> request=new BasicRequest<CodeResponse>(method,builder.toString(), CodeResponse.class,
					new Response.Listener<CodeResponse>() {
						@Override
						public void onResponse(CodeResponse response) {
							dismissLoadingDialog();
							if (AppUtils.handleResponse(getApplicationContext(), response)) {
								if (code==CODE_WANTGO) {
									// Example: with wantCount at 10 and undo false, isWant becomes
									// true and the pre-increment makes the count 11; a later undo
									// brings it back to 10. The counter changes only after the
									// server accepts the call.
									isWant=undo?false:true;
									wantCount=isWant?++wantCount:--wantCount;
									wantStatus(isWant);
									updateStatusCount();
								}else if(code==CODE_BEENTHERE){
									isBeen=undo?false:true;
									beenCount=isBeen?++beenCount:--beenCount;
									beenStatus(isBeen);
									updateStatusCount();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoadingDialog();
							AppUtils.showToast(getApplicationContext(), R.string.network_error);
						}
					});
			if (!undo) {
				request.addRequestBody("ak", userkey);
			}
			addRequest(request, "doOptionPost");
		}
	}

	/**
	 * Paired with onResume to report page sessions to the Umeng analytics agent.
	 */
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
