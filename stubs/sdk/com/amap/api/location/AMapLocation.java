// Stand-in for the AMap location SDK's AMapLocation: a position with its address, read from a setting.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
	/**
	 * The device position: system property garbetix.location, "lat,lng,province,city,district,address"
	 * (the parts after lat,lng may be left out).
	 */
	public static final String SETTING = "garbetix.location";
	private static final String DEFAULT = "39.9087,116.3975,北京市,北京市,东城区,北京市东城区东长安街";

	private String province = "", city = "", district = "";

	public AMapLocation(String provider) {
		super(provider);
	}

	/** The position the setting names now. */
	public static AMapLocation fromSetting() {
		String[] parts = System.getProperty(SETTING, DEFAULT).split(",", 6);
		AMapLocation l = new AMapLocation("lbs");
		l.setLatitude(Double.parseDouble(parts[0].trim()));
		l.setLongitude(Double.parseDouble(parts[1].trim()));
		l.setTime(System.currentTimeMillis());
		l.province = parts.length > 2 ? parts[2] : "";
		l.city = parts.length > 3 ? parts[3] : "";
		l.district = parts.length > 4 ? parts[4] : "";
		Bundle extras = new Bundle();
		extras.putString("desc", parts.length > 5 ? parts[5] : l.province + l.city + l.district);
		l.setExtras(extras);
		return l;
	}

	/**
	 * Always the same country in this stub, whatever the position; the SDK's AMapLocation gives
	 * the country of the fix.
	 */
	public String getCountry() {
		return "中国";
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
