package com.garbetix.app.util;

import java.util.Comparator;

/**
 * Orders emoticon asset paths by the number in their file name ("emoticon/2.png" before
 * "emoticon/10.png"); paths without a number go by plain text order after them.
 */
public class SmileyComparator implements Comparator<String> {

	private static long number(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\D", "");
		return name.length() == 0 ? Long.MAX_VALUE : Long.parseLong(name);
	}

	@Override
	public int compare(String lhs, String rhs) {
		long l = number(lhs);
		long r = number(rhs);
		if (l != r) {
			return l < r ? -1 : 1;
		}
		return lhs.compareTo(rhs);
	}
}
