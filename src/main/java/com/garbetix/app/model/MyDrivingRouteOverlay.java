/*
 * Customizes the AMap driving route overlay by overriding protected methods of DrivingRouteOverlay
 * for line color, line width and marker icons. The constructor passes the context, map, path and
 * both points straight to the superclass.
 */
package com.garbetix.app.model;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.garbetix.app.R;

public class MyDrivingRouteOverlay extends DrivingRouteOverlay {

public MyDrivingRouteOverlay(Context context, AMap amap,
		DrivePath drivePath, LatLonPoint latLonPoint,
		LatLonPoint latLonPoint2) {
	super(context, amap, drivePath, latLonPoint, latLonPoint2);
}

@Override
protected int getDriveColor() {
	
	// parseColor turns the six-digit hex string into an opaque ARGB int, alpha 0xFF.
	return Color.parseColor("#3c6aff");
}

@Override
protected float getBuslineWidth() {
	// Returned as the line width, used by the base class as given.
	return 8;
}

@Override
protected BitmapDescriptor getStartBitmapDescriptor() {
	// The start, end and drive markers all load the same drawable, so all three look alike on the
	// map.
	return BitmapDescriptorFactory
			.fromResource(R.drawable.cell_translate);
}

@Override
protected BitmapDescriptor getEndBitmapDescriptor() {
	return BitmapDescriptorFactory
			.fromResource(R.drawable.cell_translate);
}

@Override
protected BitmapDescriptor getDriveBitmapDescriptor(){
  return BitmapDescriptorFactory
      .fromResource(R.drawable.cell_translate);
}

}
