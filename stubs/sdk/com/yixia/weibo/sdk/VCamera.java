// Stand-in for the VCamera SDK's VCamera: holds the video folder; there is no native library to start.
package com.yixia.weibo.sdk;

import android.content.Context;

public class VCamera {
	private static String videoFolder;

	/** Sets the folder videos are recorded in. */
	public static void a(String folder) {
		videoFolder = folder;
	}

	public static String b() {
		return videoFolder;
	}

	/** Debug logging on or off; the stand-in logs nothing. */
	public static void a(boolean log) {
	}

	/** Starts the SDK for the application; nothing to start here. */
	public static void a(Context context) {
	}
}
