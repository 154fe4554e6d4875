// Stand-in for the AMap search SDK's GeocodeSearch: answers from the one place known locally, the position setting.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int errorCode);

		void onRegeocodeSearched(RegeocodeResult result, int errorCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** Finds the known place when its address holds the name (or the name holds its district). */
	public void getFromLocationNameAsyn(GeocodeQuery query) {
		AMapLocation known = AMapLocation.fromSetting();
		String address = known.getExtras().getString("desc");
		String name = query.locationName == null ? "" : query.locationName.trim();
		final List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		if (name.length() > 0 && (address.contains(name)
				|| (!TextUtils.isEmpty(known.getDistrict()) && name.contains(known.getDistrict())))) {
			found.add(new GeocodeAddress(address, known.getCity(), known.getDistrict(),
					new LatLonPoint(known.getLatitude(), known.getLongitude())));
		}
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					// Only code 0 is ever sent here, whereas the SDK passes a non-zero code when a
					// search fails.
					listener.onGeocodeSearched(new GeocodeResult(found), 0);
				}
			}
		});
	}

	/** Names a point by the known place: its full address within the radius, else its city and district. */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		AMapLocation known = AMapLocation.fromSetting();
		float distance = AMapUtils.calculateLineDistance(new LatLng(known.getLatitude(), known.getLongitude()),
				new LatLng(query.point.getLatitude(), query.point.getLongitude()));
		String address = distance <= query.radius ? known.getExtras().getString("desc")
				: known.getProvince() + known.getCity() + known.getDistrict();
		final RegeocodeAddress found = new RegeocodeAddress(address, known.getCity(), known.getDistrict());
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onRegeocodeSearched(new RegeocodeResult(found), 0);
				}
			}
		});
	}
}
