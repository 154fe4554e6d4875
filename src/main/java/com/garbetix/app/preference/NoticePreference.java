/*
 * Stores per-key notification switches as booleans in the private notice_config file.
 */
package com.garbetix.app.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class NoticePreference {

	/**
	 * 设置通知信息
	 */
	public static void setNoticeEnabled(Context pContext, String key, boolean isEnable) {
		SharedPreferences preferences = pContext.getSharedPreferences("notice_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, isEnable);
		editor.commit();
	}

	/**
	 * 是否打开通知信息
	 */
	public static boolean isNoticeEnabled(Context pContext, String key) {
		SharedPreferences preferences = pContext.getSharedPreferences("notice_config", Context.MODE_PRIVATE);
		
		// A key that was never set reads as true, so notifications count as on until explicitly
		// turned off.
		return preferences.getBoolean(key, true);
	}
	
}
