// Stand-in for the AMap SDK's Polyline: a line the map keeps and draws until it is removed.
package com.amap.api.maps.model;

public final class Polyline {
	private final Marker.Owner owner;
	private final PolylineOptions options;

	public Polyline(Marker.Owner owner, PolylineOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public PolylineOptions getOptions() {
		return options;
	}

	public void remove() {
		owner.onPolylineRemoved(this);
	}
}
