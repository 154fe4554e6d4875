/*
 * Static helpers read and write single int and long values in the private "cache_preference"
 * SharedPreferences file, and the three public constants are the keys meant for them. Every call
 * looks the file up again by name, so the class holds no state, and each save uses commit, which
 * writes before returning on the caller's thread.
 */
package com.garbetix.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class CachePreference {
	
	private static final String PREFERENCE_NAME = "cache_preference";
	
	public static final String TRAVEL_CIRCLE_COUNT = "travel_circle_count";
	public static final String TRAVEL_DATE_TIME = "travel_date_time";
	public static final String TRAVEL_THEME_TIME = "travel_theme_time";
	
	public static void saveLong(Context context, String key, long time) {
		SharedPreferences spf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		spf.edit().putLong(key, time).commit();
	}
	
	public static long getLong(Context context, String key) {
		SharedPreferences spf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return spf.getLong(key, 0);
	}
	
	public static void saveInt(Context context, String key, int count) {
		SharedPreferences spf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		spf.edit().putInt(key, count).commit();
	}
	
	public static int getInt(Context context, String key) {
		SharedPreferences spf = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// A key that was never saved reads as 1024 here, while getLong returns 0 for a missing
		// key.
		return spf.getInt(key, 1024);
	}
}
