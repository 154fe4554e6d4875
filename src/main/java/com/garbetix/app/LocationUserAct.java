/*
 * Lets the user choose a place, either by typing an address that is geocoded or by picking a point
 * in ShareLocationAct, then marks it on an AMap map and lists nearby users page by page from a web
 * endpoint. Both ways of choosing set mPoint and mAddress, then call moveCameraAfterLoaded and
 * loadData(true), which read those fields. The marker is drawn only once the map has loaded and a
 * point exists, so whichever of the two happens last draws it. Geocode results arrive
 * asynchronously and are dropped after onDestroy.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.adapter.UserListAdapterV3;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.inter.HeadClickListener;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.UserListResponse;
import com.garbetix.app.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

public class LocationUserAct extends BaseSessionAct implements AMap.InfoWindowAdapter,AMap.OnMapLoadedListener,AMap.OnInfoWindowClickListener,AMap.OnMapClickListener,AMap.OnMarkerClickListener,AdapterView.OnItemClickListener,GeocodeSearch.OnGeocodeSearchListener{

	/**
	 * Tag passed to addRequest for every user-list request made here.
	 */
	private final String TAG=LocationUserAct.class.getName();
	/**
	 * 此Code用来请求 {@link ShareLocationAct} 的选点结果
	 */
	private final int CODE_LOCATION=16;
	
	/**
	 * The search layout is hidden and the result layout shown once a geocoded address is chosen.
	 */
	private View lay_location_search,lay_location_result;
	private Button btn_complete=null;
	private EditText et_input=null;
	private SearchBar searchBar=null;
	
	private MapView mapView=null;
	private TextView tv_no_data=null;
	private AMap aMap=null;
	
	private PullToRefreshListView pullListV=null;
	private List<User> mList=new ArrayList<User>();
	private UserListAdapterV3 mAdapter=null;
	/**
	 * Set true in onCreate and false in onDestroy; onGeocodeSearched ignores any result that
	 * arrives while it is false.
	 */
	private boolean isAlive=false;
	/**
	 * Set by onMapLoaded; until then moveCameraAfterLoaded does nothing.
	 */
	private boolean isMapLoaded=false;
	/**
	 * Centre of the nearby search; loadData dereferences it, so both callers of loadData set it
	 * first.
	 */
	private LatLng mPoint=null;
	private GeocodeSearch geocoderSearch;
	private Marker mMarker=null;
	private String mAddress=null;
	private TextView tv_address=null;
	/**
	 * Index of the last loaded page, -1 meaning none; requests ask for pageIndex+1. Example: a new
	 * point resets it to -1 and asks for page 0; if 20 users come back it becomes 0 and a pull
	 * asks for page 1; an empty page leaves it unchanged, so the next pull asks for the same page
	 * again.
	 */
	private int pageIndex=-1;
	
	public static void callMe(Activity act){
		Intent intent=new Intent(act,LocationUserAct.class);
		act.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAlive=true;
		setContentView(R.layout.location_user);
		lay_location_search=findViewById(R.id.lay_location_search);
		lay_location_result=findViewById(R.id.lay_location_result);
		btn_complete=(Button)findViewById(R.id.btn_save);
		et_input=(EditText)findViewById(R.id.et_input_search);
		searchBar=(SearchBar)findViewById(R.id.searchbar);
		searchBar.setSearchOn(false);
		mapView=(MapView)findViewById(R.id.map);
		tv_no_data=(TextView)findViewById(R.id.tv_no_data);
		pullListV=(PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// Pulling from the bottom calls loadData(false), which keeps pageIndex and appends the
		// next page.
		pullListV.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullListV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}
		});
		mAdapter=new UserListAdapterV3(this, mList,headClikcer);
		mAdapter.setHasDistance(true);
		ListView listV=pullListV.getRefreshableView();
		listV.setAdapter(mAdapter);
		listV.setOnItemClickListener(this);
		// Forwards the activity lifecycle to the map view, as onResume, onPause,
		// onSaveInstanceState and onDestroy also do.
		mapView.onCreate(savedInstanceState);
		init();
	}
	
	private void init(){
		if(aMap==null){
			aMap=mapView.getMap();
			aMap.getUiSettings().setZoomControlsEnabled(false);
			aMap.setInfoWindowAdapter(this);
			aMap.setOnMapLoadedListener(this);
			aMap.setOnInfoWindowClickListener(this);
			aMap.setOnMapClickListener(this);
			aMap.setOnMarkerClickListener(this);
			geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(this);
		}
	}
	
	/**
	 * btn_save geocodes the search bar text and btn_go_search geocodes the input field; empty text
	 * is ignored with no message.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save:
			address=searchBar.getText().toString();
			if(!TextUtils.isEmpty(address)){
				gecodeAddress(address);
			}
			break;
		case R.id.btn_go_search:
			address=et_input.getText().toString();
			if(!TextUtils.isEmpty(address)){
				gecodeAddress(address);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Last query text; the parameter of gecodeAddress shadows it.
	 */
	private String address=null;
	
	private void gecodeAddress(String address){
		showLoadingDialog();
		GeocodeQuery query = new GeocodeQuery(address, null);
		// The loading dialog stays up until onGeocodeSearched runs.
		geocoderSearch.getFromLocationNameAsyn(query);
	}
	
	/**
	 * A null address changes nothing; otherwise the view switches to result mode and a fresh first
	 * page is loaded.
	 */
	private void showResultPart(GeocodeAddress codeAddress){
		if(codeAddress!=null){
			lay_location_search.setVisibility(View.GONE);
			lay_location_result.setVisibility(View.VISIBLE);
			btn_complete.setVisibility(View.VISIBLE);
			mAddress=codeAddress.getFormatAddress();
			searchBar.injectText(mAddress);
			final LatLonPoint tPoint = codeAddress.getLatLonPoint();
			mPoint=new LatLng(tPoint.getLatitude(), tPoint.getLongitude());
			moveCameraAfterLoaded();
			loadData(true);
		}
	}
	
	@Override
	public void onGeocodeSearched(final GeocodeResult result, int rCode) {
		// If the activity is gone, the result is dropped without dismissing the dialog.
		if(isAlive){
			dismissLoadingDialog();
			// Code 0 is success; 27 gets the generic error toast and any other code the
			// unknown-error toast.
			if(rCode==0){
				if(result!=null){
					final List<GeocodeAddress> tempList=result.getGeocodeAddressList();
					// Even a single match goes through the chooser dialog.
					if(tempList!=null&&tempList.size()>0){
						List<String> nameList=new ArrayList<String>();
						for(GeocodeAddress geoAdd:tempList){
							nameList.add(geoAdd.getFormatAddress());
						}
						OptionListDialog listDialog=new OptionListDialog(R.string.please_choose, nameList, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// nameList was built in the same order as tempList, so the chosen
								// index maps straight back to its GeocodeAddress.
								final GeocodeAddress codeAddress=tempList.get(which);
								showResultPart(codeAddress);
							}
						});
						showDialogFragment(listDialog);
					}else{
						AppUtils.showToast(getApplicationContext(), R.string.no_result);
					}
				}else{
					AppUtils.showToast(getApplicationContext(), R.string.no_result);
				}
			}else if(rCode==27){
				AppUtils.showGenericError(getApplicationContext());
			}else{
				AppUtils.showToast(getApplicationContext(), R.string.unknow_error);
			}
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

	}
	
	/**
	 * Destroying the previous marker keeps at most one on the map; the camera animates to zoom 13
	 * over 1000 ms.
	 */
	void moveCameraAfterLoaded(){
		if(isMapLoaded&&mPoint!=null){
			if(mMarker!=null){
				mMarker.destroy();
			}
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(mPoint, 13);
			mapView.getMap().animateCamera(update, 1000, null);
			MarkerOptions option=new MarkerOptions();
			// Centre anchor puts the icon's middle on the point.
			option.anchor(0.5f, 0.5f);
			option.draggable(true);
			option.position(mPoint);
			option.perspective(true);
			// getInfoWindow reads the title as the bubble text.
			option.title(mAddress);
			option.snippet(mAddress);
			option.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_cur_pot));
			mMarker=aMap.addMarker(option);
			mMarker.showInfoWindow();
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker arg0) {
		// The marker, a map tap and the info window each open the ShareLocationAct picker with
		// CODE_LOCATION.
		ShareLocationAct.startForAddress(this, CODE_LOCATION);
		// Returning false leaves the click unconsumed, so the map's default marker handling also
		// runs.
		return false;
	}

	@Override
	public void onMapClick(LatLng arg0) {
		ShareLocationAct.startForAddress(this, CODE_LOCATION);
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
		ShareLocationAct.startForAddress(this, CODE_LOCATION);
	}

	@Override
	public void onMapLoaded() {
		// A point chosen before the map finished loading is drawn here.
		isMapLoaded=true;
		moveCameraAfterLoaded();
	}

	@Override
	public View getInfoContents(Marker arg0) {
		// Null because getInfoWindow already supplies the whole window view.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated for each call, and tv_address is repointed to the newest one.
		final View  view = LayoutInflater.from(this).inflate(R.layout.infowindow_location, null);
		tv_address=(TextView)view.findViewById(R.id.tv_content);
		final String title=marker.getTitle();
        tv_address.setText(title);
		return view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read through the parent's adapter, which uses the same position numbering as
		// the click.
		final User user=(User)parent.getAdapter().getItem(position);
		ChatAct.openUserChat(this, user);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onDestroy() {
		// Cleared before teardown so geocode callbacks arriving later are ignored.
		isAlive=false;
		super.onDestroy();
		mapView.onDestroy();
	}
	
	/**
	 * isFromHeader true resets paging so the next response replaces the list; false asks for the
	 * page after pageIndex. Sends the user key, latitude, longitude, roam=1, page number and a
	 * page size of 20.
	 */
	public void loadData(boolean isFromHeader){
		showLoadingDialog();
		if(isFromHeader){
			pageIndex=-1;
		}
		final Uri.Builder builder=Uri.parse("https://api.nearbyapp.example/user/nearby").buildUpon();
		final String userkey=UserPreference.getUserKey(getApplicationContext());
		final String latitudeStr=String.valueOf(mPoint.latitude);
		final String longitudeStr=String.valueOf(mPoint.longitude);
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("lat", latitudeStr);
		builder.appendQueryParameter("lng", longitudeStr);
		builder.appendQueryParameter("roam", String.valueOf(1));
		builder.appendQueryParameter("pageIndex", String.valueOf(pageIndex+1));
		builder.appendQueryParameter("pageSize", String.valueOf(20));
		BasicRequest<UserListResponse> request=new BasicRequest<UserListResponse>(builder.toString(), UserListResponse.class, new Response.Listener<UserListResponse>() {

			@Override
			public void onResponse(UserListResponse response) {
				dismissLoadingDialog();
				if(AppUtils.handleResponse(getApplicationContext(), response)){
					// Still -1 means this is a first page, so earlier results are cleared before
					// the new ones are added.
					if(pageIndex==-1){
		        		mList.clear();
		        	}
					final List<User> tempList=response.getData().getUsers();
		        	if(tempList!=null&&tempList.size()>0){
		        		pageIndex++;
		        		mList.addAll(tempList);
		        	}
		        	mAdapter.notifyDataSetChanged();
		        	// The no-data text shows only when the whole list is empty, not when a later
		        	// page is empty.
		        	if(mList.isEmpty()){
						tv_no_data.setVisibility(View.VISIBLE);
					}else{
						tv_no_data.setVisibility(View.INVISIBLE);
					}
				}
				// Called even when handleResponse rejects the response, so the pull indicator
				// always stops.
				pullListV.onRefreshComplete();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
				AppUtils.showGenericError(getApplicationContext());
				pullListV.onRefreshComplete();
			}
		});
		addRequest(request, TAG);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the current point and list unchanged.
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case CODE_LOCATION:
				// The point is replaced before loadData runs, because loadData reads mPoint.
				mPoint=data.getParcelableExtra("location");
				mAddress=data.getStringExtra("address");
				searchBar.injectText(mAddress);
				moveCameraAfterLoaded();
				loadData(true);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Tapping a user's head opens their profile, while tapping the row opens a chat.
	 */
	private HeadClickListener headClikcer=new HeadClickListener(){

		@Override
		public void onHeadClick(User user) {
			AppUtils.openUserProfile(LocationUserAct.this, user.getId());
		}
		
	};
	

}
