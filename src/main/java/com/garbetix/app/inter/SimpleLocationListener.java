/*
 * Gives location callers a base type whose fix callback is already empty, so a subclass writes
 * only the code it needs.
 */
package com.garbetix.app.inter;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

/**
 * An AMapLocationListener that does nothing with a fix; callers override onLocationChanged.
 */
public abstract class SimpleLocationListener implements AMapLocationListener {

	@Override
	public void onLocationChanged(AMapLocation location) {
	}
}
