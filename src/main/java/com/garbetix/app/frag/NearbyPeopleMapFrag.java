/*
 * Shows the users held by the hosting NearbyPeopleAct as avatar markers on a map, plus the
 * device's own position once a first location fix has arrived. onActivityCreated wires the map
 * callbacks and starts location updates, and the listener keeps the first non-null fix in mPoint
 * and then stops updates. Drawing happens in showAllUser only after onMapLoaded has set
 * isMapLoaded, and again each time the activity reports a successful load through onDataLoaded.
 * Every marker is added only from an avatar-loading callback and is recorded in markerAndUser,
 * which onMarkerClick reads to open that user's profile.
 */
package com.garbetix.app.frag;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garbetix.app.NearbyPeopleAct;
import com.garbetix.app.R;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.inter.SimpleLocationListener;
import com.garbetix.app.model.Location;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearbyPeopleMapFrag extends SupportMapFragment implements
	AMap.OnMarkerClickListener, AMap.OnMapLoadedListener {
	/**
	 * Created in onActivityCreated and released in onDestroy; null means no location updates are
	 * registered.
	 */
	private LocationManagerProxy mAMapLocationManager = null;
	/**
	 * Until this is true showAllUser draws nothing, so data that arrives before the map has loaded
	 * is drawn by onMapLoaded instead.
	 */
	private boolean isMapLoaded = false;
	/**
	 * Device position from the first fix; while null, no own marker is drawn and the camera bounds
	 * cover only the listed users.
	 */
	private LatLng mPoint = null;
	/**
	 * Links each drawn marker to a user id for onMarkerClick. Entries are added later, from image
	 * callbacks, so the table can keep filling after setBounds returns.
	 */
	private Map<Marker, Integer> markerAndUser = new HashMap<Marker, Integer>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  super.onCreateView(inflater, container, savedInstanceState);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When no map is available no listeners are set, so onMapLoaded never fires and
		// isMapLoaded stays false.
		if (getMap() != null) {
			getMap().getUiSettings().setZoomControlsEnabled(false);
			getMap().setOnMapLoadedListener(this);
			getMap().setOnMarkerClickListener(this);
		}
		// The null check keeps a repeated onActivityCreated from registering a second manager and
		// listener.
		if(mAMapLocationManager == null){
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());
			// Asks for fixes from the "lbs" provider at most every 5000 ms or 10 m of movement.
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 5000, 10, mLocationListener);
		}
	}
	
	@Override
	public void onDestroy() {
		// Nulling the field afterwards makes the listener skip its removeUpdates call if a fix is
		// delivered after destruction.
		if(mAMapLocationManager != null){
			mAMapLocationManager.removeUpdates(mLocationListener);
			mAMapLocationManager.destory();
			mAMapLocationManager = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Hands the request to the host activity together with isFromHeader; the host must be a
	 * NearbyPeopleAct or the cast throws.
	 */
	void askDataForParent(boolean isFromHeader) {
		((NearbyPeopleAct)getActivity()).loadDataWhenAsked(isFromHeader);
	}
	
	@Override
	public void onMapLoaded() {
		// The flag must be set before showAllUser, which checks it.
		isMapLoaded = true;
		showAllUser();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Taps on markers without an entry open nothing; the id may belong to another user or to
		// the signed-in user.
		if(markerAndUser.containsKey(marker)) {
			Integer userId = markerAndUser.get(marker);
			AppUtils.openUserProfile(getActivity(), userId);
		}
		return false;
	}
	
	private SimpleLocationListener mLocationListener = new SimpleLocationListener() {
		
		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			// Null fixes are ignored and updates keep running until a real fix arrives.
			if (aLocation != null) {
				mPoint = new LatLng(aLocation.getLatitude(), aLocation.getLongitude());
				// only the first fix is needed, stop further updates
				if(mAMapLocationManager != null){
					// The fix is not drawn here; it appears only on the next showAllUser call.
					mAMapLocationManager.removeUpdates(mLocationListener);
				}
			}
		}
	
	};
	
	/**
	 * Reads the list from the activity each time rather than taking one as a parameter.
	 */
	private void showAllUser() {
		if(isMapLoaded) {
			List<User> userList = ((NearbyPeopleAct) getActivity()).getData();
			setBounds(userList);
		}
	}
	
	/**
	 * Redraws from scratch: clears the map and the marker table, widens the bounds over every user
	 * and the own point, and moves the camera at once, while markers appear one by one as their
	 * avatars load.
	 */
	private void setBounds(List<User> userList) {
	
		if(getMap()!=null){
			// The map and the table are cleared together so no id stays tied to a removed marker.
			getMap().clear();
			markerAndUser.clear();
		}
		// For a null or empty list the map is left cleared, the camera does not move and the own
		// point is not drawn even when mPoint is set.
		if(userList!=null && userList.size()>0){
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (final User user : userList) {
				Location location = user.getLocation();
				final LatLng point = new LatLng(location.getLat(), location.getLng());
				builder.include(point);
				// Each user needs a separate view because addMarker turns the view into the marker
				// icon.
				final View markerView = LayoutInflater.from(getActivity())
						.inflate(R.layout.marker_nearby_map,null);
				ImageView iv_head = (ImageView) markerView.findViewById(R.id.iv_head);
				// Complete, failed and cancelled loads all add the marker; after a failure the
				// icon shows whatever the image view holds at that moment.
				AsyncImage.loadHead(getActivity(), user.getSmall_img(), iv_head, new SimpleImageLoadingListener(){

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						Marker marker = addMarker(point, markerView, user.getUsername());
						markerAndUser.put(marker, user.getId());	
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
						Marker marker = addMarker(point, markerView, user.getUsername());
						markerAndUser.put(marker, user.getId());
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						Marker marker = addMarker(point, markerView, user.getUsername());
						markerAndUser.put(marker, user.getId());
					}
				});
			}
			if(mPoint!=null) {
				//add my place
				builder.include(mPoint);
				final View markerView = LayoutInflater.from(getActivity())
						.inflate(R.layout.marker_nearby_map,null);
				ImageView iv_head = (ImageView) markerView.findViewById(R.id.iv_head);
				// The signed-in user's record must exist in the local database, since its avatar
				// URL is read without a null check.
				final int myId = UserPreference.getUserId(getActivity());
				User user = DBManager.getInstance(getActivity()).findUserById(myId);
				String headUrl = user.getSmall_img();
				AsyncImage.loadHead(getActivity(), headUrl, iv_head, new SimpleImageLoadingListener(){

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						// The name shown is read from preferences when the image finishes, not
						// from the database record.
						String username = UserPreference.getUserName(getActivity());
						Marker marker = addMarker(mPoint, markerView, username);
						markerAndUser.put(marker, myId);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,	FailReason failReason) {
						String username = UserPreference.getUserName(getActivity());
						Marker marker = addMarker(mPoint, markerView, username);
						markerAndUser.put(marker, myId);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						String username = UserPreference.getUserName(getActivity());
						Marker marker = addMarker(mPoint, markerView, username);
						markerAndUser.put(marker, myId);
					}
				});
				
			}
			
			// The builder holds at least one point here because the list was non-empty.
			LatLngBounds bounds = builder.build();
			if(getMap()!=null){
				// Fits every included point on screen with 100 px of padding on each side.
				getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
			}
		}
	}
	
	/**
	 * The list argument is not used; showAllUser fetches the data from the activity again. A
	 * failed load leaves the map as it is.
	 */
	public void onDataLoaded(boolean isSuccess, List<User> list) {
		if(isSuccess) {
			showAllUser();
		}
	}
	
	/**
	 * Returns null when no map is available.
	 */
	Marker addMarker(LatLng point, View view, String name) {
		Marker marker = null;
		if(getMap()!=null){
			MarkerOptions option = new MarkerOptions();
			// Anchor (0.5, 1.0) puts the bottom centre of the icon on the point, so the marker's
			// tip marks the position.
			option.anchor(0.5f, 1.0f);
			option.draggable(true);
			option.position(point);
			option.perspective(true);
			// The view is captured as a bitmap at this call, so later changes to it do not alter
			// the marker.
			option.icon(BitmapDescriptorFactory.fromView(view));
			marker = getMap().addMarker(option);
		}
		return marker;
	}
}
