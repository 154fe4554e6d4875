/*
 * Shows one place on an AMap map. The target comes from the intent as a Location with coordinates
 * or, failing that, an address string; without coordinates the address is geocoded, the matches
 * are offered in a list dialog, and the chosen one becomes the target. updateMarker draws only
 * once the map has loaded and a target exists, so it is called from both onMapLoaded and the
 * geocode path and whichever happens last draws. The map's location layer takes one fix from the
 * location manager, and the marker's info window offers a navigation button.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.inter.SimpleLocationListener;
import com.garbetix.app.model.Location;
import com.garbetix.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewLocationAct extends BaseSessionAct implements OnClickListener,
		InfoWindowAdapter, OnMapLoadedListener, LocationSource,
		OnGeocodeSearchListener {
	/**
	 * Address text of the target; used as marker title and snippet and passed to the navigation
	 * call.
	 */
	private String formatAddress;
	private LatLng targetLatLng;
	private Marker marker = null;

	private MapView mapView;
	AMap map;
	LatLng currentLatLng=null;
	LocationSource.OnLocationChangedListener locationChangedListener;
	LocationManagerProxy locationManager;
	/**
	 * Set by onMapLoaded; updateMarker does nothing before it.
	 */
	private boolean mapLoaded = false;
	/**
	 * True between onCreate and onDestroy; onGeocodeSearched ignores results arriving outside that
	 * span.
	 */
	private boolean created = false;

	private GeocodeSearch geocodeSearch;

	private TextView addressView;

	public static void start(Activity activity, Location location, String address) {
		Intent i = new Intent(activity, ViewLocationAct.class);
		i.putExtra("location", location);
		i.putExtra("address", address);
		activity.startActivity(i);
	}

	/**
	 * Takes only the first non-null fix: it passes it to the map's location layer, turns the dot
	 * to the camera bearing and then removes itself from the manager.
	 */
	SimpleLocationListener locationListener = new SimpleLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation location) {
			if (null != locationChangedListener && null != location) {
				currentLatLng = new LatLng(location.getLatitude(),location.getLongitude());
				locationChangedListener.onLocationChanged(location);// 显示系统小蓝点
				float bearing = map.getCameraPosition().bearing;
				map.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
				if (locationManager != null) {
					locationManager.removeUpdates(locationListener);
				}
			}
		}
	};

	/**
	 * Makes a chosen geocode match the target, replacing address and coordinates, and redraws the
	 * marker; a null match changes nothing.
	 */
	private void applyGeocodeAddress(GeocodeAddress geocodeAddress) {
		if (geocodeAddress != null) {
			formatAddress = geocodeAddress.getFormatAddress();
			LatLonPoint llp = geocodeAddress.getLatLonPoint();
			targetLatLng = new LatLng(llp.getLatitude(), llp.getLongitude());
			updateMarker();
		}
	}

	private void searchAddress(final String _address) {
		showLoadingDialog();
		// The answer arrives later in onGeocodeSearched, which closes the loading dialog shown
		// here.
		GeocodeQuery query = new GeocodeQuery(_address, null);
		geocodeSearch.getFromLocationNameAsyn(query);
	}

	private void initMap() {
		// The map and its listeners are set up only once, while the target below is read from the
		// intent on every call.
		if (map == null) {
			map = mapView.getMap();
			map.setOnMapLoadedListener(this);
			map.setInfoWindowAdapter(this);
			geocodeSearch = new GeocodeSearch(this);
			geocodeSearch.setOnGeocodeSearchListener(this);
			
			MyLocationStyle myLocationStyle=new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_start));
			myLocationStyle.strokeColor(Color.BLACK);
			myLocationStyle.strokeWidth(0.1f);
			map.setMyLocationStyle(myLocationStyle);
			map.setMyLocationRotateAngle(180);
			map.setLocationSource(this);
			map.getUiSettings().setMyLocationButtonEnabled(true);
			map.setMyLocationEnabled(true);// 显示定位层并可触发定位
		}
		Location location = (Location) getIntent().getSerializableExtra(
				"location");
		if (location != null) {
			targetLatLng = new LatLng(location.getLat(),location.getLng());
			formatAddress = location.getAddress();
		}
		// When there is no Location or it has an empty address, the separate address extra is used
		// instead.
		if(TextUtils.isEmpty(formatAddress)){
			formatAddress=getIntent().getStringExtra("address");
		}
		// Geocoding runs only without coordinates; with a Location its address is kept as given.
		if (targetLatLng == null && !TextUtils.isEmpty(formatAddress)) {
			searchAddress(formatAddress);
		}
	}

	void updateMarker() {
		if (!mapLoaded)
			return;
		if (targetLatLng == null) {
			return;
		}
		// The old marker is destroyed before adding the new one, so a redraw does not leave the
		// previous marker behind.
		if (marker != null) {
			marker.destroy();
		}
		MarkerOptions mOptions = new MarkerOptions();
		mOptions.anchor(0.5f, 0.5f);
		mOptions.draggable(true);
		mOptions.position(targetLatLng);
		mOptions.perspective(true);
		mOptions.title(formatAddress);
		mOptions.snippet(formatAddress);
		mOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.ic_journey_point));
		marker = map.addMarker(mOptions);
		marker.showInfoWindow();
		// Centers on the target at zoom level 13 whenever the marker is redrawn.
		mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(targetLatLng, 13));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;

		case R.id.btn_poi_nav:
			// The info window wires this button, and that window appears only on a marker, which
			// updateMarker places only with a non-null targetLatLng.
			AppUtils.openMap(this, targetLatLng.latitude, targetLatLng.longitude,
					formatAddress);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		created = true;
		setContentView(R.layout.activity_viewlocation);
		mapView = (MapView) findViewById(R.id.map_view_poi);
		mapView.onCreate(savedInstanceState);
		initMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		created = false;
		mapView.onDestroy();
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	/**
	 * Builds a new window on each call; the text shown is the marker's title, which updateMarker
	 * set to the same text as its snippet.
	 */
	@Override
	public View getInfoWindow(Marker marker) {
		View infoWindow = LayoutInflater.from(this).inflate(
				R.layout.layout_map_iw, null);
		addressView = (TextView) infoWindow.findViewById(R.id.location_addr);
		infoWindow.findViewById(R.id.btn_poi_nav).setOnClickListener(this);
		String snippet = marker.getTitle();
		addressView.setText(snippet);
		return infoWindow;
	}

	@Override
	public void onMapLoaded() {
		mapLoaded = true;
		updateMarker();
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
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void deactivate() {
		// Clearing the listener first makes a later fix in locationListener skip its update, since
		// it checks for null.
		locationChangedListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager.destory();
		}
		locationManager = null;
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		locationChangedListener = listener;
		// The manager is created only once per activation; 5000 and 10 are the time and distance
		// arguments of the request.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationUpdates("lbs", 5000,
					10, locationListener);
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {

	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int returnCode) {
		// A result can arrive after onDestroy, so it is dropped then, before any dialog or toast
		// is shown.
		if (!created)
			return;
		dismissLoadingDialog();
		if (returnCode == 0) {
			if (result != null) {
				final List<GeocodeAddress> geocodeAddressList = result
						.getGeocodeAddressList();
				if (geocodeAddressList != null && geocodeAddressList.size() > 0) {
					List<String> geocodeAddressInfoes = new ArrayList<String>();
					for (GeocodeAddress geocodeAddress : geocodeAddressList) {
						geocodeAddressInfoes
								.add(geocodeAddress.getFormatAddress());
					}
					// The dialog lists formatted addresses in the same order as
					// geocodeAddressList, so the clicked index which picks the matching address.
					showDialogFragment(new OptionListDialog(
							R.string.select_result, geocodeAddressInfoes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									GeocodeAddress geocodeAddressInfo = geocodeAddressList
											.get(which);
									applyGeocodeAddress(geocodeAddressInfo);
								}
							}));
				} else {
					AppUtils.showToast(getApplicationContext(),
							R.string.msg_no_addr_info);
				}
			} else {
				AppUtils.showToast(getApplicationContext(),
						R.string.msg_no_addr_info);
			}
		} else if (returnCode == 27) {
			AppUtils.showGenericError(getApplicationContext());
		} else {
			AppUtils.showToast(getApplicationContext(),
					R.string.msg_poi_search_error);
		}
	}

}
