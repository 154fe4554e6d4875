// Stand-in for the AMap SDK's Projection: converts between map points and screen pixels (a flat projection).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
	private final CameraPosition camera;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	/** Pixels per degree at a zoom level: a 256 px world at zoom 0. */
	static double scale(float zoom) {
		return 256 * Math.pow(2, zoom) / 360;
	}

	public Point toScreenLocation(LatLng p) {
		double s = scale(camera.zoom);
		return new Point((int) Math.round(width / 2 + (p.longitude - camera.target.longitude) * s),
				(int) Math.round(height / 2 - (p.latitude - camera.target.latitude) * s));
	}

	public LatLng fromScreenLocation(Point p) {
		double s = scale(camera.zoom);
		return new LatLng(camera.target.latitude - (p.y - height / 2) / s,
				camera.target.longitude + (p.x - width / 2) / s);
	}
}
