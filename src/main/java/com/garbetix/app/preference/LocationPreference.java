/*
 * Caches the latest AMap location fix as strings in the private location_config file and rebuilds
 * coordinate objects from it. Latitude and longitude are stored as decimal text and parsed back by
 * getLatLng and getLocation. Both return null when nothing has been saved or the text does not
 * parse. The other getters return an empty string for missing keys.
 */
package com.garbetix.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.location.AMapLocation;
import com.garbetix.app.model.Location;
import com.garbetix.app.util.LogUtil;

public class LocationPreference {

	/**
	 * 保存定位结果
	 */
	public static void saveLocation(Context pContext, AMapLocation pAMapLocation) {
		if (pContext != null && pAMapLocation != null) {
			SharedPreferences preferences = pContext.getSharedPreferences("location_config", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Concatenating an empty string turns each double into text such as 39.9, so it fits
			// the string-based store alongside the other fields.
			editor.putString("latitude", pAMapLocation.getLatitude() + "");
			editor.putString("longitude", pAMapLocation.getLongitude() + "");
			editor.putString("province", pAMapLocation.getProvince());
			editor.putString("city", pAMapLocation.getCity());
			editor.putString("country", pAMapLocation.getCountry());
			// The address is written only when the fix has extras; otherwise an address from an
			// earlier save stays in place, since the editor does not clear the file.
			if(pAMapLocation.getExtras() != null){
				editor.putString("address", pAMapLocation.getCity() + pAMapLocation.getDistrict());
			}
			editor.commit();
		}
	}

	/**
	 * 获取纬度
	 */
	public static String getLatitude(Context pContext) {
		SharedPreferences preferences = pContext.getSharedPreferences("location_config", Context.MODE_PRIVATE);
		return preferences.getString("latitude", "");
	}

	/**
	 * 获取经度
	 */
	public static String getLongitude(Context pContext) {
		SharedPreferences preferences = pContext.getSharedPreferences("location_config", Context.MODE_PRIVATE);
		return preferences.getString("longitude", "");
	}
	
	/**
	 * 获取所在地域
	 */
	public static String getCity(Context pContext) {
		SharedPreferences preferences = pContext.getSharedPreferences("location_config", Context.MODE_PRIVATE);
		return preferences.getString("city", "");
	}
	
	/**
	 * 获取地址
	 */
	public static String getAddress(Context pContext) {
		SharedPreferences preferences = pContext.getSharedPreferences("location_config", Context.MODE_PRIVATE);
		return preferences.getString("address", "");
	}
	
	/**
	 * 获取国家
	 */
	public static String getCountry(Context pContext) {
		SharedPreferences preferences = pContext.getSharedPreferences("location_config", Context.MODE_PRIVATE);
		return preferences.getString("country", "");
	}
	
	/**
	 * 获取定位
	 */
	public static com.amap.api.maps.model.LatLng getLatLng(Context pContext) {
		com.amap.api.maps.model.LatLng latLng = null;
		try {
			// An unsaved value is the empty string, which makes parseDouble throw; the error is
			// logged and null is returned.
			double lat = Double.parseDouble(getLatitude(pContext));
			double lng = Double.parseDouble(getLongitude(pContext));
			latLng = new com.amap.api.maps.model.LatLng(lat,lng);
		} catch (Exception e) {
			LogUtil.logError(e);
		}
		return latLng;
	}
	
	/**
	 * 获取定位
	 */
	public static Location getLocation(Context pContext) {
		Location location = null;
		try {
			// Parse failures are swallowed without logging here, unlike getLatLng, and the result
			// stays null.
			double lat = Double.parseDouble(getLatitude(pContext));
			double lng = Double.parseDouble(getLongitude(pContext));
			location = new Location();
			location.setLat(lat);
			location.setLng(lng);
		} catch (Exception e) {
		}
		return location;
	}
	
}
