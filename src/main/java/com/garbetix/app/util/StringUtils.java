package com.garbetix.app.util;

/**
 * Null-safe checks on strings.
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** True when the string holds something other than whitespace. */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
