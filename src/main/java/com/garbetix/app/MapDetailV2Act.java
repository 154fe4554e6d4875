/*
 * Shows a map centred on a destination and marks what is around it: places in a chosen category,
 * or nearby users. The destination comes from the launching intent in one of three ways: a
 * Location extra with coordinates, an address string that is geocoded and then picked from a
 * dialog, or, when neither is given, a single location fix. Each way stores dstPoint and calls
 * moveCameraAfterLoaded, which waits until the map has loaded, then drops the main marker, moves
 * the camera and requests data for the selected tab. Place categories are loaded by BusinessTask
 * off the main thread, and users by a Volley request. Both redraw the point markers and update the
 * bottom bar.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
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
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.dianping.ApiTool;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.inter.SimpleLocationListener;
import com.garbetix.app.model.Business;
import com.garbetix.app.model.Businesses;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.NearByUsersData;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AnimationFactory;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.NearByUsersResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own listener for map loading, info windows, geocoding, marker and map
 * clicks, and view clicks, so all callbacks share the fields below.
 */
public class MapDetailV2Act extends BaseActivity implements AMap.OnMapLoadedListener, AMap.InfoWindowAdapter,
		GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener, AMap.OnMarkerClickListener,
		AMap.OnMapClickListener {

	/**
	 * Used as the Volley request tag in addRequest.
	 */
	private final String TAG = MapDetailV2Act.class.getName();

	/**
	 * Stored as the snippet of each point marker, telling business markers apart from user
	 * markers.
	 */
	private static String MARKER_BUSINESS = "marker_business";
	private static String MARKER_PEOPLE = "marker_people";

	private MapView mapView;
	private AMap aMap;
	private GeocodeSearch geocoderSearch;
	private TextView tv_address;
	private TextView tv_title;
	/**
	 * Markers of the current result set. They are destroyed before a new set is drawn. The main
	 * destination marker is kept apart in mMarker.
	 */
	private List<Marker> poiMarkers = new ArrayList<Marker>();

	private ViewGroup subTopBar; // 顶部子菜单

	private ViewGroup bottomBar; // 底部菜单
	/**
	 * Lets toogleTopBottomBar animate only on a real change of visibility.
	 */
	private boolean isShowing = false;

	private Animation inFromTop;
	private Animation outToTop;
	private Animation inFromBottom;
	private Animation outToBottom;

	/**
	 * One index shared by subTopBar's children, dpCategoryArr and titleArr, so all three must keep
	 * the same order. It starts at 0, the sight tab.
	 */
	private int SUBBAR_CUR_INDEX; // 子菜单当前索引值

	private int SUBBAR_SIGHT = 0; // 景点
	/**
	 * The people tab is the only index served by the user server instead of the category API.
	 */
	private int SUBBAR_PEOPLE = 1; // 旅友
	private int SUBBAR_GAS_STATION = 2; // 加油站
	private int SUBBAR_HOTEL = 3; // 酒店
	private int SUBBAR_FOOT = 4; // 美食
	private int SUBBAR_FUN = 5; // 休闲娱乐
	private int SUBBAR_SHOPPING = 6; // 购物

	/**
	 * Sent as the "category" parameter. requestDPApi never sends the entry at SUBBAR_PEOPLE, but
	 * the bottom bar still passes it on to BusinessListAct.
	 */
	private String[] dpCategoryArr = { "景点郊游", "旅友", "加油站", "酒店", "美食", "休闲娱乐",
			"购物" };

	/**
	 * Fills the place name in the bottom bar tip, indexed by SUBBAR_CUR_INDEX.
	 */
	private String[] titleArr = { "景点", "旅友", "加油站", "酒店", "美食场所", "娱乐场所",
			"购物场所" };

	private TextView tvMarkerName;
	private TextView tvTip;

	private List<Business> mBusinessList = new ArrayList<Business>();
	private List<User> nearByUserList = new ArrayList<User>();

	private BusinessTask businessTask;

	/**
	 * Its position is the query centre for both data sources, so no request is made while it is
	 * null.
	 */
	private Marker mMarker = null;
	private LatLng dstPoint = null;
	private String mAddress = null;

	private boolean isMapLoaded = false;

	/**
	 * Opens with no extras. init then finds no point and no address and switches to nearby mode.
	 */
	public static void callMe(Activity act) {
		Intent intent = new Intent(act, MapDetailV2Act.class);
		act.startActivity(intent);
	}

	/**
	 * Opens with a Location and an address. The Location's own address takes priority over the
	 * string.
	 */
	public static void callMe(Activity act, Location location, String address) {
		Intent intent = new Intent(act, MapDetailV2Act.class);
		intent.putExtra("location", location);
		intent.putExtra("address", address);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAlive = true;
		this.setContentView(R.layout.routemap_single);
		mapView = (MapView) findViewById(R.id.map);
		// The MapView must receive the saved state before getMap is called in init.
		mapView.onCreate(savedInstanceState);
		tv_title = (TextView) findViewById(R.id.tv_title);
		subTopBar = (ViewGroup) findViewById(R.id.id_subtopbar);
		bottomBar = (ViewGroup) findViewById(R.id.id_bottombar);
		// Runs before init so the default tab is highlighted when the bars first appear.
		setSubTopBarSelected(SUBBAR_CUR_INDEX);
		tvMarkerName = (TextView) findViewById(R.id.id_t_name);
		tvTip = (TextView) findViewById(R.id.id_t_tip);
		init();
	}

	private void init() {
		// Listeners and the geocoder are set up only once, while aMap is still null.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMapLoadedListener(this);
			aMap.setInfoWindowAdapter(this);
			aMap.setOnMarkerClickListener(this);
			aMap.setOnMapClickListener(this);
			aMap.getUiSettings().setZoomControlsEnabled(false);
			geocoderSearch = new GeocodeSearch(this);
			geocoderSearch.setOnGeocodeSearchListener(this);
		}

		// 解析传过来的数据
		Location location = (Location) getIntent().getSerializableExtra(
				"location");
		// A Location extra gives the point directly, so no geocoding is needed.
		if (location != null) {
			dstPoint = new LatLng(location.getLat(), location.getLng());
			mAddress = location.getAddress();
		}

		if (TextUtils.isEmpty(mAddress)) {
			mAddress = getIntent().getStringExtra("address");
		}

		// 如果是当前城市
		if (dstPoint == null) {
			// 如果是当前的城市则定位自己当前所在的位置
			if (TextUtils.isEmpty(mAddress)) {
				// 定位当前具体位置
				isNearBy = true;
				tv_title.setText(R.string.nearby);
				tvMarkerName.setText(R.string.nearby);
			} else {
				// 根据城市名称，获取该城市的具体经纬度坐标
				gecodeAddress(mAddress);
				tv_title.setText(mAddress);
				tvMarkerName.setText(mAddress);
			}
		}
		// The bars are shown at once, before any data arrives.
		toogleTopBottomBar(true);
	}

	/**
	 * 
	 * 根据具体地址获取相关地址具体的引擎总经纬度信息
	 * 
	 * @param address
	 */
	private void gecodeAddress(String address) {
		showLoadingDialog();
		GeocodeQuery query = new GeocodeQuery(address, null);
		// Asynchronous. The result comes back in onGeocodeSearched.
		geocoderSearch.getFromLocationNameAsyn(query);
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// isAlive is cleared in onDestroy, so results that arrive after the activity is gone are
		// ignored.
		if (isAlive) {
			dismissLoadingDialog();
			// 0 is treated as success, 27 gets the generic error and any other code an
			// unknown-error toast.
			if (rCode == 0) {
				if (result != null) {
					final List<GeocodeAddress> tempList = result
							.getGeocodeAddressList();
					if (tempList != null && tempList.size() > 0) {
						List<String> nameList = new ArrayList<String>();
						for (GeocodeAddress geoAdd : tempList) {
							nameList.add(geoAdd.getFormatAddress());
						}
						// The names are added in the same order as tempList, so the chosen index
						// 'which' reads tempList directly.
						OptionListDialog listDialog = new OptionListDialog(
								R.string.please_choose, nameList,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										GeocodeAddress codeAddress = (GeocodeAddress) tempList
												.get(which);
										showResultPart(codeAddress);
									}
								});
						showDialogFragment(listDialog);
					} else {
						AppUtils.showToast(getApplicationContext(),
								R.string.no_result);
					}
				} else {
					AppUtils.showToast(getApplicationContext(),
							R.string.no_result);
				}
			} else if (rCode == 27) {
				AppUtils.showGenericError(getApplicationContext());
			} else {
				AppUtils.showToast(getApplicationContext(),
						R.string.unknow_error);
			}
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

	}

	/**
	 * Replaces both the address and the point with the chosen geocode match, then tries to draw.
	 */
	private void showResultPart(GeocodeAddress codeAddress) {
		if (codeAddress != null) {
			mAddress = codeAddress.getFormatAddress();
			LatLonPoint tPoint = codeAddress.getLatLonPoint();
			dstPoint = new LatLng(tPoint.getLatitude(), tPoint.getLongitude());
			moveCameraAfterLoaded();
		}
	}

	@Override
	public void onMapLoaded() {
		// Set before the call so that a point that was already known is drawn now.
		isMapLoaded = true;
		moveCameraAfterLoaded();
	}

	/** 移动地图镜头到目标地点 */
	void moveCameraAfterLoaded() {
		// Called after map load, after a geocode choice and after a location fix. Whichever
		// supplies the last missing piece does the drawing. For example, if geocoding finishes
		// first, this returns, and onMapLoaded draws it later.
		if (isMapLoaded && dstPoint != null) {
			// 清除旧的Marker
			if (mMarker != null) {
				// Repeated choices or fixes keep a single destination marker.
				mMarker.destroy();
			}

			// 添加Marker
			MarkerOptions option = new MarkerOptions();
			option.anchor(0.5f, 0.5f);
			option.draggable(true);
			option.position(dstPoint);
			option.perspective(true);
			option.title(mAddress);
			option.snippet(mAddress);
			option.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_cur_pot));
			mMarker = aMap.addMarker(option);

			// 移动到当前地点
			mapView.getMap().moveCamera(
					CameraUpdateFactory.newLatLngZoom(dstPoint, 13f));

			// 请求服务器数据
			requestServerData();
		}
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Builds a new view on each call. The navigate button is routed to onClick, and the text
		// is the marker title, which is the address for the main marker and the name for point
		// markers.
		View view = LayoutInflater.from(this).inflate(
				R.layout.infowindow_location_guide, null);
		tv_address = (TextView) view.findViewById(R.id.tv_content);
		view.findViewById(R.id.btn_navigate).setOnClickListener(this);
		String title = marker.getTitle();
		tv_address.setText(title);
		return view;
	}

	/** 添加地标 */
	private void addBusinessMarkersToMap() {
		// Old markers are destroyed first, so an empty result leaves no point markers on the map.
		clearPoiMarkers();
		if (mBusinessList == null || mBusinessList.size() <= 0) {
			return;
		}
		// Drops the destroyed markers before the new ones are added.
		poiMarkers.clear();
		for (Business business : mBusinessList) {
			Marker poi = aMap
					.addMarker(new MarkerOptions()
							.position(
									new LatLng(business.getLatitude(),
											business.getLongitude()))
							.title(business.getName())
							.snippet(MARKER_BUSINESS)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_pot_red))
							.perspective(true));
			poiMarkers.add(poi);
		}
	}

	/** 添加地标 */
	private void addNearByUsersMarkersToMap() {
		clearPoiMarkers();
		if (nearByUserList == null || nearByUserList.size() <= 0) {
			return;
		}

		poiMarkers.clear();
		for (User user : nearByUserList) {
			// User positions come from each user's Location, not from fields on User.
			Marker poi = aMap
					.addMarker(new MarkerOptions()
							.position(
									new LatLng(user.getLocation().getLat(),
											user.getLocation().getLng()))
							.title(user.getUsername())
							.snippet(MARKER_PEOPLE)
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.ic_pot_red))
							.perspective(true));
			poiMarkers.add(poi);
		}
	}

	/**
	 * Only removes the markers from the map. Emptying poiMarkers is left to the methods that
	 * redraw.
	 */
	private void clearPoiMarkers() {
		if (poiMarkers.size() > 0) {
			for (Marker poi : poiMarkers) {
				poi.destroy();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The MapView keeps its own state alongside the activity's.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Cleared first so that late geocode callbacks are ignored. Location updates are stopped
		// if they were started.
		isAlive = false;
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(locationListener);
		}
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Runs only in nearby mode and only once. Network location is requested with at least
		// 10000 ms and 100 m between updates.
		if (isNearBy && mAMapLocManager == null) {
			mAMapLocManager = LocationManagerProxy.getInstance(this);
			// 网络定位，最短间隔10秒，距离间隔100米
			mAMapLocManager.requestLocationUpdates("lbs", 10000, 100,
					locationListener);
		}
	}

	/**
	 * Hides the point markers and the info window but keeps the destination marker.
	 */
	private void resetMap() {
		clearPoiMarkers();
		if (mMarker != null) {
			mMarker.hideInfoWindow();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_navigate:
			// Opens an external map at the destination. The button exists only in the info window,
			// which needs a marker.
			AppUtils.openMap(this, dstPoint.latitude, dstPoint.longitude,
					mAddress);
			break;
		case R.id.id_bottombar:
			// Passes the current tab index, the marker position as strings, the category, and the
			// marker title as "city" to BusinessListAct.
			if (mMarker != null) {
				String city = mMarker.getTitle();
				Intent intent = new Intent();
				intent.setClass(this, BusinessListAct.class);
				Bundle bundle = new Bundle();
				String category = dpCategoryArr[SUBBAR_CUR_INDEX];
				bundle.putInt("index", SUBBAR_CUR_INDEX);
				bundle.putString("latitude",
						String.valueOf(mMarker.getPosition().latitude));
				bundle.putString("longitude",
						String.valueOf(mMarker.getPosition().longitude));
				bundle.putString("category", category);
				bundle.putString("city", city);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;

		// 选择景点
		case R.id.id_subbar_sight:
			// Each tab follows the same steps: store the index, highlight it, request data. Only
			// the people tab calls the user server.
			SUBBAR_CUR_INDEX = SUBBAR_SIGHT;
			setSubTopBarSelected(SUBBAR_SIGHT);
			requestDPApi();
			break;

		// 选择旅友
		case R.id.id_subbar_people:
			SUBBAR_CUR_INDEX = SUBBAR_PEOPLE;
			setSubTopBarSelected(SUBBAR_PEOPLE);
			requestNearByUsersFromServer();
			break;

		// 选择加油站
		case R.id.id_subbar_gas_station:
			SUBBAR_CUR_INDEX = SUBBAR_GAS_STATION;
			setSubTopBarSelected(SUBBAR_GAS_STATION);
			requestDPApi();
			break;

		// 选择酒店
		case R.id.id_subbar_hotel:
			SUBBAR_CUR_INDEX = SUBBAR_HOTEL;
			setSubTopBarSelected(SUBBAR_HOTEL);
			requestDPApi();
			break;

		// 美食
		case R.id.id_subbar_foot:
			SUBBAR_CUR_INDEX = SUBBAR_FOOT;
			setSubTopBarSelected(SUBBAR_FOOT);
			requestDPApi();
			break;

		// 娱乐
		case R.id.id_subbar_fun:
			SUBBAR_CUR_INDEX = SUBBAR_FUN;
			setSubTopBarSelected(SUBBAR_FUN);
			requestDPApi();
			break;

		// 购物
		case R.id.id_subbar_shopping:
			SUBBAR_CUR_INDEX = SUBBAR_SHOPPING;
			setSubTopBarSelected(SUBBAR_SHOPPING);
			requestDPApi();
			break;

		case R.id.btn_map_reset:
			resetMap();
			break;
		default:
			break;
		}
	}

	/**
	 * Assumes the children of subTopBar are in SUBBAR_ order. For example, index 3 selects the
	 * fourth child, the hotel tab.
	 */
	private void setSubTopBarSelected(int index) {
		int count = subTopBar.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = subTopBar.getChildAt(i);
			if (i == index) {
				child.setSelected(true);
			} else {
				child.setSelected(false);
			}
		}
	}

	/**
	 * The animations are recreated on every call. When hiding, a bar is set to GONE right after
	 * its animation starts. When showing, it is made VISIBLE first so the animation can be seen.
	 */
	private void toogleTopBottomBar(boolean show) {
		inFromTop = AnimationFactory.inFromTop();
		outToTop = AnimationFactory.outToTop();
		inFromBottom = AnimationFactory.inFromBottom();
		outToBottom = AnimationFactory.outToBottom();
		if (!show) {
			if (isShowing) {
				subTopBar.setAnimation(outToTop);
				subTopBar.startAnimation(outToTop);
				subTopBar.setVisibility(View.GONE);
				bottomBar.setAnimation(outToBottom);
				bottomBar.startAnimation(outToBottom);
				bottomBar.setVisibility(View.GONE);
				isShowing = false;
			}
		} else {
			if (!isShowing) {
				subTopBar.setVisibility(View.VISIBLE);
				subTopBar.setAnimation(inFromTop);
				subTopBar.startAnimation(inFromTop);
				bottomBar.setAnimation(inFromBottom);
				bottomBar.startAnimation(inFromBottom);
				bottomBar.setVisibility(View.VISIBLE);
				isShowing = true;
			}
		}
	}

	@Override
	public void onMapClick(LatLng arg0) {
		if (mMarker != null) {
			mMarker.hideInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		// Returning false leaves the map's default marker-click handling in place.
		return false;
	}

	/** 请求服务数据 */
	private void requestServerData() {
		// 在地图加载完毕之后请求服务器数据
		if (SUBBAR_CUR_INDEX != SUBBAR_PEOPLE) {
			requestDPApi();
		} else {
			requestNearByUsersFromServer();
		}
	}

	private void requestDPApi() {
		// Both guards are needed: the people tab has its own request, and without a marker there
		// is no centre.
		if (SUBBAR_CUR_INDEX != SUBBAR_PEOPLE && mMarker != null) {
			String category = dpCategoryArr[SUBBAR_CUR_INDEX];
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("latitude",
					String.valueOf(mMarker.getPosition().latitude));
			paramMap.put("longitude",
					String.valueOf(mMarker.getPosition().longitude));
			paramMap.put("category", category);
			// Asks for up to 20 results within radius 5000.
			paramMap.put("limit", "20");
			paramMap.put("radius", "5000");
			paramMap.put("sort", "7");
			paramMap.put("format", "json");

			// A new task is made on each call because an AsyncTask runs only once.
			businessTask = new BusinessTask(paramMap);
			businessTask.execute();

		}
	}

	private void requestNearByUsersFromServer() {
		if (mMarker != null) {

			showLoadingDialog();

			String url = "https://api.tripmate.example/user/nearby";
			Uri.Builder builder = Uri.parse(url).buildUpon();

			// The stored user key is sent as "ak" together with the marker position and a page
			// size of 20.
			String userkey = UserPreference.getUserKey(this);
			builder.appendQueryParameter("ak", userkey);
			builder.appendQueryParameter("lat",
					String.valueOf(mMarker.getPosition().latitude));
			builder.appendQueryParameter("lng",
					String.valueOf(mMarker.getPosition().longitude));
			builder.appendQueryParameter("pageSize", String.valueOf(20));

			// BasicRequest parses the body into NearByUsersResponse and delivers it on the
			// listener below.
			BasicRequest<NearByUsersResponse> request = new BasicRequest<NearByUsersResponse>(
					Method.GET, builder.toString(), NearByUsersResponse.class,
					new Response.Listener<NearByUsersResponse>() {

						@Override
						public void onResponse(NearByUsersResponse response) {
							dismissLoadingDialog();
							// Markers are cleared before the response is checked, so a rejected
							// response also leaves the map without point markers.
							clearPoiMarkers();
							// The users are used only when AppUtils.handleResponse returns true
							// for the response.
							if (AppUtils.handleResponse(MapDetailV2Act.this,
									response)) {
								NearByUsersData data = response.getData();
								if (data != null && data.getUsers() != null
										&& data.getUsers().size() > 0) {
									// The previous users are replaced, not added to.
									nearByUserList.clear();
									nearByUserList.addAll(data.getUsers());
									addNearByUsersMarkersToMap();
								}
								// The bar still shows when no users are returned. data.getTotal()
								// is read only when data is present.
								toogleTopBottomBar(true);
								// 更新bottombar
								if (data != null) {
									updateBottomBar(data.getTotal());
								}
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							dismissLoadingDialog();
							AppUtils.showGenericError(getApplicationContext());
						}
					});

			// Queued under TAG.
			addRequest(request, TAG);
		}
	}

	/**
	 * Fills str_near_tip with the total and the current tab's title. For example, a total of 12 on
	 * index 3 gives 12 and "酒店".
	 */
	private void updateBottomBar(int total) {
		tvTip.setText(String.format(getResources()
				.getString(R.string.str_near_tip), total,
				titleArr[SUBBAR_CUR_INDEX]));
	}

	/**
	 * 将LatLng转换成LatLonPoint
	 * 
	 * @param latlon
	 * @return LatLonPoint LatLonPoint
	 */
	public LatLonPoint convertToLatLonPoint(LatLng latlon) {
		// Copies the coordinates from the map type into the services type.
		return new LatLonPoint(latlon.latitude, latlon.longitude);
	}

	/**
	 * Takes only the first non-null fix. It sets the destination, draws it and then removes itself
	 * from the manager.
	 */
	private SimpleLocationListener locationListener = new SimpleLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null) {
				dstPoint = new LatLng(location.getLatitude(),
						location.getLongitude());
				moveCameraAfterLoaded();
				mAMapLocManager.removeUpdates(locationListener);
			}
		}
	};

	/**
	 * Created in onResume only in nearby mode. It stays null otherwise, which onDestroy checks.
	 */
	private LocationManagerProxy mAMapLocManager = null;

	private boolean isNearBy = false; // 是否是当前位置搜索

	/**
	 * Cleared in onDestroy and checked by the geocode callback.
	 */
	private boolean isAlive = false; // 当前activity是否存活，在异步网络请求回调中使用

	// 处理ＤＰ的请求
	private class BusinessTask extends AsyncTask<Void, Void, Businesses> {

		/**
		 * Query parameters built by requestDPApi, used unchanged in the background call.
		 */
		private Map<String, String> paramsMap;

		public BusinessTask(Map<String, String> paramsMap) {
			this.paramsMap = paramsMap;
		}

		@Override
		protected Businesses doInBackground(Void... params) {
			// Runs off the main thread. A null result is handled in onPostExecute.
			Businesses businesses = ApiTool.requestApi(paramsMap);
			return businesses;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before the background work starts.
			showLoadingDialog();
		}

		@Override
		protected void onPostExecute(Businesses result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// A null result or a null list leaves the earlier markers and the bottom bar as they
			// were.
			if (result != null) {
				List<Business> list = result.getBusinesses();
				if (list != null) {
					mBusinessList.clear();
					mBusinessList.addAll(list);
					addBusinessMarkersToMap();
					toogleTopBottomBar(true);
					// The tip shows the total count reported by the result, not the number of
					// businesses received.
					updateBottomBar(result.getTotal_count());
				}
			}
		}
	}
}
