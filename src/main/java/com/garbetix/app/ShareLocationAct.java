/*
 * Lets the user pick a place on an AMap map and returns it to the calling activity. A place can
 * come from three paths: the first location fix reported through the map's location source, a long
 * press on the map (reverse geocoded), or a text search (geocoded, after which the user picks one
 * result from a dialog). Each path writes the shared fields location, address and city and shows
 * the address in the label. The confirm button sends those fields back as result extras. The
 * searchByAddress flag, taken from the launch intent, makes the address city plus district instead
 * of the full formatted address.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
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
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.inter.SimpleLocationListener;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

public class ShareLocationAct extends BaseSessionAct implements AMap.OnMapLoadedListener, 
					AMap.OnMapLongClickListener, LocationSource, OnGeocodeSearchListener {
	private MapView mapView;
	TextView addressView = null;
	private SearchBar searchBar = null;
	AMap map;
	private GeocodeSearch geocodeSearch;
	LocationSource.OnLocationChangedListener locationChangedListener;
	LocationManagerProxy locationManager;
	private Marker marker = null;
	String address = null;
	String city = null;
	/**
	 * Set only by onMapLoaded; until then showLocationMarker does nothing, so a search result
	 * chosen earlier updates the label but places no marker.
	 */
	private boolean mapLoaded  = false;
	/**
	 * Last chosen point; stays null until a fix, a long press or a chosen search result, and while
	 * null the confirm button does nothing.
	 */
	LatLng location = null;
	/**
	 * Cleared in onDestroy so geocoder callbacks that arrive after the activity is gone are
	 * ignored.
	 */
	private boolean created = false;
	boolean searchByAddress = false;
	
	/**
	 * Launches without the "address" extra, so searchByAddress is false and the full formatted
	 * address is returned.
	 */
	public static void start(Activity caller, int request) {
		caller.startActivityForResult(new Intent(caller, ShareLocationAct.class), request);
	}
	
	/**
	 * The "address" extra is read in onCreate and turns on the city-plus-district form of the
	 * address.
	 */
	public static void startForAddress(Activity caller, int request) {
		Intent intent = new Intent(caller, ShareLocationAct.class);
		intent.putExtra("address", true);
		caller.startActivityForResult(intent, request);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		created = true;
		setContentView(R.layout.act_share_loc);
		addressView = (TextView)findViewById(R.id.loc_desc);
		searchBar = (SearchBar)findViewById(R.id.act_search_bar);
		searchBar.setSearchOn(true);
		searchBar.setListener(new SearchBar.SearchBarListener() {
			@Override
			public void onTextChanged(CharSequence text) {
				
			}
			@Override
			public void onSearch(String text) {
				address = text;
				geocodeAddress(address);
			}
		});
		mapView = (MapView)findViewById(R.id.loc_map);
		// The saved state is forwarded to the map view before initMap calls getMap on it.
		mapView.onCreate(savedInstanceState);
		// Read before initMap so the flag is set before any location or geocoder callback can use
		// it.
		searchByAddress = getIntent().getBooleanExtra("address", false);
		initMap();
	}
	/**
	 * The local city is null, so the query names no city and the city field is left untouched; the
	 * answer arrives in onGeocodeSearched.
	 */
	private void geocodeAddress(String text) {
		String city = null;
		showLoading();
		GeocodeQuery query = new GeocodeQuery(text, city);
		geocodeSearch.getFromLocationNameAsyn(query);
	}
	/**
	 * Ignores a null result. For example, with searchByAddress on, a city of "A" and a district of
	 * "B" give the address "AB"; otherwise the formatted address is used. Afterwards it moves the
	 * camera and marker to the point.
	 */
	private void applyGeocodeAddress(GeocodeAddress add) {
		if(add != null) {
			city = add.getCity();
			if(searchByAddress)
				address = city + add.getDistrict();
			else
				address = add.getFormatAddress();
			addressView.setText(address);
			LatLonPoint point = add.getLatLonPoint();
			location = new LatLng(point.getLatitude(), point.getLongitude());
			showLocationMarker();
		}
	}
	/**
	 * Runs its body only while map is null, so listeners and the geocoder are set up once.
	 * setMyLocationEnabled comes after setLocationSource(this), so the map turns to activate on
	 * this activity for fixes.
	 */
	private void initMap() {
		if(map == null) {
			map = mapView.getMap();
			map.setOnMapLongClickListener(this);
			map.setOnMapLoadedListener(this);
			geocodeSearch = new GeocodeSearch(this);
			geocodeSearch.setOnGeocodeSearchListener(this);
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					  .fromResource(R.drawable.ic_me));
			myLocationStyle.strokeColor(Color.BLACK);
			myLocationStyle.strokeWidth(0.1f);
			map.setMyLocationStyle(myLocationStyle);
			map.setMyLocationRotateAngle(180);
			map.setLocationSource(this);
			UiSettings settings = map.getUiSettings();
			settings.setMyLocationButtonEnabled(true);
			map.setMyLocationEnabled(true);
		}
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
		created = false;
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * Replaces any earlier marker with a draggable pin anchored at its bottom centre, plays the
	 * drop animation, then asks for a reverse geocode within a radius of 200 around the pressed
	 * point. The loading indicator shown here is hidden in onRegeocodeSearched.
	 */
	@Override
	public void onMapLongClick(LatLng pos) {
		if(marker != null) {
			marker.destroy();
		}
		location = pos;
		MarkerOptions option = new MarkerOptions();
		option.anchor(0.5f, 1.0f);
		option.draggable(true);
		option.position(pos);
		option.perspective(true);
		option.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin));
		marker = map.addMarker(option);
		animateMarker(marker, pos);
		LatLonPoint point = new LatLonPoint(pos.latitude, pos.longitude);
		RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");
		geocodeSearch.getFromLocationAsyn(query);
		showLoading();
	}

	// Drops the marker from 200px above its position with an overshoot animation.
	void animateMarker(final Marker marker, final LatLng toPosition) {
	    final Handler handler = new Handler();
	    final long start = SystemClock.uptimeMillis();
	    // The start point is the marker's screen position moved 200 pixels up, converted back to
	    // map coordinates.
	    Projection proj = map.getProjection();
	    Point startPoint = proj.toScreenLocation(marker.getPosition());
	    startPoint.offset(0, -200);
	    final LatLng startLatLng = proj.fromScreenLocation(startPoint);
	    final long duration = 1000;

	    final Interpolator interpolator = new OvershootInterpolator();
	    handler.post(new Runnable() {
	        @Override
	        public void run() {
	            long elapsed = SystemClock.uptimeMillis() - start;
	            // The fraction of the 1000 ms that has passed is reshaped by the overshoot curve,
	            // so t can briefly go past 1 before settling.
	            float t = interpolator.getInterpolation((float) elapsed / duration);
	            // A linear blend: t = 0 gives the start point and t = 1 gives the target, for both
	            // latitude and longitude.
	            double lng = t * toPosition.longitude + (1 - t) * startLatLng.longitude;
	            double lat = t * toPosition.latitude + (1 - t) * startLatLng.latitude;
	            marker.setPosition(new LatLng(lat, lng));

	            // Frames are reposted every 15 ms while t stays below 1.
	            if (t < 1.0) {
	                handler.postDelayed(this, 15);
	            }
	        }
	    });
	}
	
	/**
	 * Needs both a loaded map and a location. It swaps the marker and animates the camera to zoom
	 * 13 over 1000 ms. This pin is anchored at its centre, unlike the bottom-anchored long-press
	 * pin.
	 */
	void showLocationMarker() {
		if(mapLoaded && location != null) {
			if(marker != null) {
				marker.destroy();
			}
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(location, 13.f);
			mapView.getMap().animateCamera(update, 1000, null);
			MarkerOptions options = new MarkerOptions();
			options.anchor(0.5f, 0.5f);
			options.draggable(true);
			options.position(location);
			options.perspective(true);
			options.title(address);
			options.snippet(address);
			options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin));
			marker = map.addMarker(options);
		}
	}
	@Override
	public void onMapLoaded() {
		mapLoaded = true;
	}

	/**
	 * Does nothing once the activity is destroyed. On code 0 with results, the dialog options are
	 * built in result order, so the clicked index maps straight back to the same GeocodeAddress.
	 * Code 27 shows the generic error, and any other nonzero code shows the search-failed tip.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int errorCode) {
		if(created) {
			hideLoading();
			if(errorCode == 0){
				if(result != null) {
					final List<GeocodeAddress> geocodeAddressList = result.getGeocodeAddressList();
					if(geocodeAddressList!=null&&geocodeAddressList.size() > 0) {
						List<String> options = new ArrayList<String>();
						for(GeocodeAddress add : geocodeAddressList) {
							options.add(add.getFormatAddress());
						}
						showDialogFragment(new OptionListDialog(R.string.tip_choose_loc, options, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								GeocodeAddress add = geocodeAddressList.get(which);
								applyGeocodeAddress(add);
							}
						}));
					} else {
						AppUtils.showToast(getApplicationContext(), R.string.tip_no_loc_found);
					}
				} else {
					AppUtils.showToast(getApplicationContext(), R.string.tip_no_loc_found);
				}
			} else if(errorCode == 27) {
				AppUtils.showGenericError(getApplicationContext());
			} else {
				AppUtils.showToast(getApplicationContext(), R.string.tip_failed_to_search_loc);
			}
		}
	}
	
	/**
	 * Updates only address, city and the label. The location and marker were already set by the
	 * long press that started this query. The error codes are handled as in onGeocodeSearched.
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int errorCode) {
		if(created) {
			hideLoading();
			if(errorCode == 0) {
				if(result != null && result.getRegeocodeAddress() != null 
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					city = result.getRegeocodeAddress().getCity();
					if(searchByAddress)
						address = city + result.getRegeocodeAddress().getDistrict();
					else
						address = result.getRegeocodeAddress().getFormatAddress();
					addressView.setText(address);
				} else {
					AppUtils.showToast(getApplicationContext(), R.string.tip_no_loc_found);
				}
			} else if(errorCode == 27) {
			    AppUtils.showGenericError(getApplicationContext());
			} else {
				AppUtils.showToast(getApplicationContext(), R.string.tip_failed_to_search_loc);
			}
		}
	}

	/**
	 * The map calls this when my-location is enabled. The manager is created and registered only
	 * if none exists, asking for updates every 5000 ms or 10 of movement.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		locationChangedListener = listener;
		if(locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationUpdates("lbs", 5000, 10, locationListener);
		}
	}

	/**
	 * Unregisters the listener and destroys the manager, then nulls the field so a later activate
	 * builds a new one.
	 */
	@Override
	public void deactivate() {
		locationChangedListener = null;
		if(locationManager != null) {
			locationManager.removeUpdates(locationListener);
			locationManager.destory();
		}
		locationManager = null;
	}
	
	/**
	 * Acts only while the map listener is attached and the fix is not null. It forwards the fix so
	 * the map draws the location dot, and matches the dot's rotation to the camera bearing.
	 */
	SimpleLocationListener locationListener = new SimpleLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation localtion) {
			if(locationChangedListener != null && localtion != null) {
				location = new LatLng(localtion.getLatitude(), localtion.getLongitude());  
				locationChangedListener.onLocationChanged(localtion);
				CameraPosition pos = map.getCameraPosition();
				float angle = pos.bearing;
				map.setMyLocationRotateAngle(angle);
				// Only the first fix is needed.
				if(locationManager != null) {
					locationManager.removeUpdates(locationListener);
				}
				city = localtion.getCity();
				// With searchByAddress off, the address comes from the fix's "desc" extra. If the
				// fix has no extras, the previous address is kept.
				if(searchByAddress)
					address = city + localtion.getDistrict();
				else {
					Bundle bundle = localtion.getExtras();
					if(bundle != null) {
						address = bundle.getString("desc");
					}
				}
				addressView.setText(address);
			}
	    }
	};

	/**
	 * Back finishes without setting a result.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_back:
			finish();
			break;
		// Returns location, address and city as extras with RESULT_OK. A click while no location
		// is set leaves the activity open.
		case R.id.title_btn: {
			if(location != null) {
				Intent data = new Intent();
				data.putExtra("location", location);
				data.putExtra("address", address);
				data.putExtra("city", city);
				setResult(RESULT_OK, data);
				finish();
			}
		}
		break;
		}
	}
}
