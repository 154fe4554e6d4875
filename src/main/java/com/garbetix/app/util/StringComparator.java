/*
 * Orders strings with String.compareTo, logging any exception and treating that pair as equal.
 */
package com.garbetix.app.util;

import java.util.Comparator;

public class StringComparator implements Comparator<String> {

	@Override
	public int compare(String lhs, String rhs) {
		try {

			// A null lhs or rhs makes compareTo throw, and the pair then compares as 0.
			return lhs.compareTo(rhs);
		} catch (Exception e) {
			LogFactory.e(e);
		}
		return 0;
	}

}
