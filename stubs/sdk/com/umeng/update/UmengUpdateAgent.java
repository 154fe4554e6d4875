// Stand-in for Umeng's UmengUpdateAgent: every check finds no update.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	/**
	 * These settings are ignored here, whereas the SDK applies them to its update checks.
	 */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** The silent check at start: it finds no update, so nothing shows. */
	public static void update(Context context) {
	}

	/** Reports UpdateStatus.No to the listener, on the main thread as the SDK does. */
	public static void forceUpdate(Context context) {
		final UmengUpdateListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					l.onUpdateReturned(UpdateStatus.No, null);
				}
			});
		}
	}

	/** Only called for a found update, which never happens here. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
