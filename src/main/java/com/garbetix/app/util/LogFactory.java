/*
 * Wraps Android logging, stdout printing and debug toasts behind one static switch that starts
 * enabled. switchLog flips the flag for the whole process, and each output method checks it before
 * writing, so turning it off silences all of them, makeToast included.
 */
package com.garbetix.app.util;

import android.content.Context;
import android.util.Log;

public class LogFactory {

	/**
	 * Used for every entry except d(tag, msg), which takes its own tag.
	 */
	private static final String TAG = "LogFactory";

	private static boolean isLogEnable = true;

	public static void switchLog() {
		isLogEnable = !isLogEnable;
		System.out.println("enableLog---" + isLogEnable);
	}

	public static void d(String tag, String msg) {
		if (isLogEnable) {
			Log.d(tag, msg);
		}
	}

	public static void d(String msg) {
		if (isLogEnable) {
			Log.d(TAG, msg);
		}
	}

	public static void e(Exception e) {
		if (isLogEnable) {
			Log.e(TAG, "Exception", e);
		}
	}

	public static void e(String msg) {
		if (isLogEnable) {
			Log.e(TAG, msg);
		}
	}

	public static void e(Error e) {
		if (isLogEnable) {
			Log.e(TAG, "Error", e);
		}
	}

	public static void sys(String msg) {
		if (isLogEnable) {
			System.out.println(msg);
		}
	}

	public static void makeToast(Context context, CharSequence content) {
		if (isLogEnable) {
			AppUtils.showCharSequenceToast(context, content);
		}
	}

	public static boolean isLogEnable() {
		return isLogEnable;
	}

}
