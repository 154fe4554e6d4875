package com.garbetix.app.util;

import android.hardware.Camera.Size;

import java.util.Comparator;

/**
 * Camera sizes from the narrowest to the widest, then by height.
 */
public class SizeComparator implements Comparator<Size> {

	@Override
	public int compare(Size lhs, Size rhs) {
		if (lhs.width != rhs.width) {
			return lhs.width < rhs.width ? -1 : 1;
		}
		return lhs.height < rhs.height ? -1 : (lhs.height == rhs.height ? 0 : 1);
	}
}
