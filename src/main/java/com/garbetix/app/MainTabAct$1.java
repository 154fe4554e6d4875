/*
 * Location listener for MainTabAct: it saves the first non-null fix to LocationPreference and then
 * removes itself from the activity's location manager. A null fix is ignored and leaves updates
 * running.
 */
package com.garbetix.app;

import com.amap.api.location.AMapLocation;
import com.garbetix.app.inter.SimpleLocationListener;
import com.garbetix.app.preference.LocationPreference;

class MainTabAct$1 extends SimpleLocationListener {

	final MainTabAct activity;

	MainTabAct$1(MainTabAct activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			LocationPreference.saveLocation(activity.getApplicationContext(), location);
			activity.locationManager.removeUpdates(activity.locationListener);
		}
	}
}
