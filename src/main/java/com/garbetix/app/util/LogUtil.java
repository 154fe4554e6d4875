package com.garbetix.app.util;

import android.content.Context;
import android.util.Log;

/**
 * The names most callers log with; each hands on to LogFactory, whose switch it shares.
 */
public class LogUtil extends LogFactory {

	public static void log(String msg) {
		d(msg);
	}

	public static void log(String tag, String msg) {
		d(tag, msg);
	}

	public static void logDebug(String msg) {
		d(msg);
	}

	public static void debug(String msg) {
		d(msg);
	}

	public static void logError(Throwable t) {
		if (isLogEnable()) {
			Log.e("LogUtil", "Throwable", t);
		}
	}

	public static void logException(Throwable t) {
		logError(t);
	}

	public static void error(Throwable t) {
		logError(t);
	}

	public static void toggleDebug() {
		switchLog();
	}

	public static void showToast(Context context, int resId) {
		makeToast(context, context.getString(resId));
	}
}
