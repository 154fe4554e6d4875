/*
 * Reads and writes boolean flags in the private guide_preference file. The guided flag has its own
 * helpers, and any other key goes through setPreference and getPreference.
 */
package com.garbetix.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class GuidePreference {

	public static void setGuided(Context pContext) {
		if (pContext != null) {
			SharedPreferences preferences = pContext.getSharedPreferences("guide_preference", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("guided", true);
			editor.commit();
		}
	}
	
	/**
	 * Unlike setGuided, this has no null check, so a null context throws NullPointerException.
	 */
	public static void setPreference(Context pContext,String key, boolean isGuided) {
			SharedPreferences preferences = pContext.getSharedPreferences("guide_preference", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, isGuided);
			editor.commit();
	}
	
	public static boolean getPreference(Context pContext,String key) {
				SharedPreferences preferences = pContext.getSharedPreferences("guide_preference", Context.MODE_PRIVATE);
				// A key that was never written reads as false.
				return preferences.getBoolean(key, false);
	}
	
	public static boolean isGuided(Context pContext) {
		if (pContext != null) {
			SharedPreferences preferences = pContext.getSharedPreferences("guide_preference", Context.MODE_PRIVATE);
			
			return preferences.getBoolean("guided", false);
		}
		// A null context reads as not guided.
		return false;
	}
}
