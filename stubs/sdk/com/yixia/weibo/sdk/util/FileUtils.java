// Stand-in for the VCamera SDK's FileUtils.
package com.yixia.weibo.sdk.util;

import java.io.File;

public class FileUtils {
	/** Whether the file or folder exists. */
	public static boolean a(File file) {
		return file != null && file.exists();
	}
}
