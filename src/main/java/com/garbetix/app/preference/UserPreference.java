/*
 * Persists the logged-in user's id, name, key, type and admin flag in the user_config preferences
 * file, opened with MODE_MULTI_PROCESS, and answers login checks from it. A non-empty userkey is
 * the only sign of being logged in. isLoggedIn tests it quietly, while checkLogin also shows a
 * toast and opens LoginAct when the key is missing. clearUser wipes every field at once.
 */
package com.garbetix.app.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garbetix.app.LoginAct;
import com.garbetix.app.R;
import com.garbetix.app.model.User;
import com.garbetix.app.util.AppUtils;

public class UserPreference {

	/**
	 * 获得用户信息
	 */
	public static String getUserKey(Context pContext) {
		if(pContext == null){
			return null;
		}
		// Returns an empty string for a user who never logged in and null only for a null context;
		// TextUtils.isEmpty treats both as logged out.
		SharedPreferences preferences = pContext.getSharedPreferences("user_config", Context.MODE_MULTI_PROCESS);
		return preferences.getString("userkey", "");
	}

	/**
	 * 保存用户信息
	 */
	public static void saveUser(Context pContext,User user) {
			// There are no null checks, so a null context or user throws NullPointerException.
			SharedPreferences preferences = pContext.getSharedPreferences("user_config", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("userId", user.getId());
			editor.putString("userName", user.getUsername());
			editor.putString("userkey", user.getAk());
			editor.putInt("type", user.getType());  
			editor.putBoolean("isAdmin", user.isAdmin());
			editor.commit();
	}
	
	/**
	 * 保存用户名
	 */
	public static void saveUserName(Context pContext,String pName) {
		if ( pContext != null) {
			SharedPreferences preferences = pContext.getSharedPreferences("user_config", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("userName", pName);
			editor.commit();
		}
		
	}
	
	/**
	 * 获得用户名
	 */
	public static String getUserName(Context pContext) {
		if(pContext == null){
			return null;
		}
		SharedPreferences preferences = pContext.getSharedPreferences("user_config", Context.MODE_MULTI_PROCESS);
		return preferences.getString("userName", "");
	}
	
	/**
	 * 获得用户id
	 */
	public static Integer getUserId(Context pContext) {
		if(pContext == null){
			// A null context yields 0, the same value as a missing stored id.
			return 0;
		}
		SharedPreferences preferences = pContext.getSharedPreferences("user_config", Context.MODE_MULTI_PROCESS);
		return preferences.getInt("userId", 0);
	}
	
	
	/**
	 * 是否管理员
	 */
	public static boolean isAdmin(Context pContext) {
		// Unlike the neighbouring getters, this has no null check on the context.
		SharedPreferences preferences = pContext.getSharedPreferences("user_config", Context.MODE_MULTI_PROCESS);
		return preferences.getBoolean("isAdmin", false);
	}
	
	/**
	 * 清空用户信息
	 */
	public static void clearUser(Context pContext) {
		if ( pContext != null) {
			SharedPreferences preferences = pContext.getSharedPreferences("user_config", Context.MODE_MULTI_PROCESS);
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			editor.commit();
		}
	}
	
	/**
	 * 用户是否登录并且调转到登录页面
	 */
	public static boolean checkLogin(Context pContext) {
		if (pContext != null) {
			if (TextUtils.isEmpty(getUserKey(pContext))) {
				AppUtils.showToast(pContext, R.string.not_login);
				// Returns false after starting the login screen; a null context also returns false
				// but shows no toast and starts nothing.
				LoginAct.start(pContext);
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断是否登录
	 */
	public static boolean isLoggedIn(Context pContext) {
		if (pContext != null && !TextUtils.isEmpty(getUserKey(pContext))) {
				return true;
		}
		return false;
	}
	
}
