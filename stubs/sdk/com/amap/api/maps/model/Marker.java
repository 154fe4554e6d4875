// Stand-in for the AMap SDK's Marker: a point the map keeps and draws; the map is told of each change.
package com.amap.api.maps.model;

public final class Marker {
	/** The map that holds the marker, told when the marker changes or goes. */
	public interface Owner {
		void onMarkerChanged(Marker marker, boolean removed);

		void onInfoWindow(Marker marker, boolean shown);

		void onPolylineRemoved(Polyline line);
	}

	private final Owner owner;
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(Owner owner, MarkerOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public void setPosition(LatLng position) {
		options.position = position;
		owner.onMarkerChanged(this, false);
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public BitmapDescriptor getIcon() {
		return options.icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		options.icon = icon;
		owner.onMarkerChanged(this, false);
	}

	public float getAnchorU() {
		return options.anchorU;
	}

	public float getAnchorV() {
		return options.anchorV;
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		owner.onInfoWindow(this, true);
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		owner.onInfoWindow(this, false);
	}

	public void destroy() {
		if (infoWindowShown) {
			hideInfoWindow();
		}
		owner.onMarkerChanged(this, true);
	}
}
