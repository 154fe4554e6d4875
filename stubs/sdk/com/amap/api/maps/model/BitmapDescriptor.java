// Stand-in for the AMap SDK's BitmapDescriptor: a marker image, from a resource, a view or a default pin colour.
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
	final int resId;
	Bitmap bitmap;
	final float hue;

	BitmapDescriptor(int resId, Bitmap bitmap, float hue) {
		this.resId = resId;
		this.bitmap = bitmap;
		this.hue = hue;
	}

	/** The image, decoded on first use; null for a default marker. */
	public Bitmap getBitmap(Context context) {
		if (bitmap == null && resId != 0) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
		}
		return bitmap;
	}

	public float getHue() {
		return hue;
	}
}
