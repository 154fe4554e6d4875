// Stand-in for the AMap SDK's DrivingRouteOverlay: draws a driving path with start and end markers on a map.
package com.amap.api.maps.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
	private final AMap map;
	private final DrivePath path;
	private final LatLng start, end;
	private final List<Marker> markers = new ArrayList<Marker>();
	private Polyline line;

	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
		this.map = map;
		this.path = path;
		this.start = toLatLng(start);
		this.end = toLatLng(end);
	}

	private static LatLng toLatLng(LatLonPoint p) {
		return new LatLng(p.getLatitude(), p.getLongitude());
	}

	protected int getDriveColor() {
		return Color.parseColor("#537edc");
	}

	protected float getBuslineWidth() {
		return 18;
	}

	/**
	 * The stub's start, end and path markers are default pins of hue 120 (green), 0 (red) and 210
	 * (azure), where the SDK's overlay draws its own route images.
	 */
	protected BitmapDescriptor getStartBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker(120);
	}

	protected BitmapDescriptor getEndBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker(0);
	}

	protected BitmapDescriptor getDriveBitmapDescriptor() {
		return BitmapDescriptorFactory.defaultMarker(210);
	}

	public void addToMap() {
		PolylineOptions options = new PolylineOptions().color(getDriveColor()).width(getBuslineWidth());
		List<LatLonPoint> points = path.getPoints();
		for (int i = 0; i < points.size(); i++) {
			LatLng p = toLatLng(points.get(i));
			options.add(p);
			if (i > 0 && i < points.size() - 1) {
				markers.add(map.addMarker(new MarkerOptions().position(p).icon(getDriveBitmapDescriptor())));
			}
		}
		line = map.addPolyline(options);
		markers.add(map.addMarker(new MarkerOptions().position(start).icon(getStartBitmapDescriptor())));
		markers.add(map.addMarker(new MarkerOptions().position(end).icon(getEndBitmapDescriptor())));
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.destroy();
		}
		markers.clear();
		if (line != null) {
			line.remove();
			line = null;
		}
	}

	/** Moves the camera so the whole path shows. */
	public void zoomToSpan() {
		LatLngBounds.Builder b = new LatLngBounds.Builder().include(start).include(end);
		for (LatLonPoint p : path.getPoints()) {
			b.include(toLatLng(p));
		}
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
	}
}
