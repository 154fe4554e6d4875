// Stand-in for the AMap SDK's MyLocationStyle: the icon the map draws at the user's own position.
package com.amap.api.maps.model;

public final class MyLocationStyle {
	private BitmapDescriptor icon;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** The accuracy circle is not drawn; the option changes nothing. */
	public MyLocationStyle strokeColor(int color) {
		return this;
	}

	/** The accuracy circle is not drawn; the option changes nothing. */
	public MyLocationStyle strokeWidth(float width) {
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return icon;
	}
}
