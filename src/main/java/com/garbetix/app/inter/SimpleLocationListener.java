package com.garbetix.app.inter;

import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

/**
 * An AMapLocationListener whose callbacks do nothing; callers override the ones they need,
 * usually onLocationChanged(AMapLocation).
 */
public abstract class SimpleLocationListener implements AMapLocationListener {

	public void onLocationChanged(AMapLocation location) {
	}

	public void onLocationChanged(android.location.Location location) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
