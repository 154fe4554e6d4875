// Stand-in for the AMap search SDK's DrivePath: a driving path as a list of points.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DrivePath {
	private final List<LatLonPoint> points;

	DrivePath(List<LatLonPoint> points) {
		this.points = points;
	}

	public List<LatLonPoint> getPoints() {
		return points;
	}
}
