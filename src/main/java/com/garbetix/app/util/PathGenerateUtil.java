package com.garbetix.app.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Where a downloaded chat audio file is kept: one file per URL under APPConstant.AUDIO_DIR.
 */
public class PathGenerateUtil {

	public static String generateLocalPath(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		File dir = new File(APPConstant.AUDIO_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, AppUtils.md5(url)).getAbsolutePath();
	}

	public static String generatePath(String url) {
		return generateLocalPath(url);
	}
}
