// Stand-in for the AMap SDK's AMap: the state of one map (markers, lines, camera, listeners); MapView draws it.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap implements Marker.Owner {
	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera;
	private final UiSettings uiSettings = new UiSettings();
	MyLocationStyle myLocationStyle;
	Location myLocation;
	float myLocationRotateAngle;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	OnMapClickListener mapClickListener;
	OnMapLongClickListener mapLongClickListener;
	OnMarkerClickListener markerClickListener;
	OnInfoWindowClickListener infoWindowClickListener;
	InfoWindowAdapter infoWindowAdapter;

	AMap(MapView view) {
		this.view = view;
		AMapLocation home = AMapLocation.fromSetting();
		camera = new CameraPosition(new LatLng(home.getLatitude(), home.getLongitude()), 10, 0);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		view.invalidate();
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline line = new Polyline(this, options);
		polylines.add(line);
		view.invalidate();
		return line;
	}

	/** Removes every marker and line. */
	public void clear() {
		view.showInfoWindow(null);
		markers.clear();
		polylines.clear();
		view.invalidate();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, view.widthOr(480), view.heightOr(800));
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds == null) {
			camera = new CameraPosition(update.target, update.zoom, camera.bearing);
		} else {
			LatLngBounds b = update.bounds;
			LatLng centre = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
					(b.southwest.longitude + b.northeast.longitude) / 2);
			double w = Math.max(1, view.widthOr(480) - 2 * update.padding);
			double h = Math.max(1, view.heightOr(800) - 2 * update.padding);
			double perDegree = Math.min(w / Math.max(1e-6, b.northeast.longitude - b.southwest.longitude),
					h / Math.max(1e-6, b.northeast.latitude - b.southwest.latitude));
			float zoom = (float) Math.min(19, Math.log(perDegree * 360 / 256) / Math.log(2));
			camera = new CameraPosition(centre, zoom, camera.bearing);
		}
		view.invalidate();
	}

	/** Moves at once; there is no animation. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	/**
	 * The duration is ignored and onFinish runs at once, before this returns; the SDK calls it
	 * only after the animation ends.
	 */
	public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public void setOnMapLoadedListener(final OnMapLoadedListener listener) {
		// The map has nothing to fetch, so it counts as loaded right after this call returns.
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					listener.onMapLoaded();
				}
			});
		}
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setMyLocationRotateAngle(float angle) {
		myLocationRotateAngle = angle;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	/** Turning it on activates the location source, which then reports positions for the blue dot. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled || locationSource == null) {
			myLocationEnabled = enabled && locationSource != null;
			return;
		}
		myLocationEnabled = enabled;
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				public void onLocationChanged(Location location) {
					myLocation = location;
					view.invalidate();
				}
			});
		} else {
			locationSource.deactivate();
		}
	}

	public void onMarkerChanged(Marker marker, boolean removed) {
		if (removed) {
			markers.remove(marker);
		}
		view.invalidate();
	}

	public void onInfoWindow(Marker marker, boolean shown) {
		if (shown) {
			view.showInfoWindow(marker);
		} else if (view.infoWindowMarker == marker) {
			view.showInfoWindow(null);
		}
	}

	public void onPolylineRemoved(Polyline line) {
		polylines.remove(line);
		view.invalidate();
	}
}
