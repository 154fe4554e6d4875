// Stand-in for the AMap SDK's SupportMapFragment: a fragment whose view is a MapView.
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
	private MapView mapView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mapView = new MapView(inflater.getContext());
		mapView.onCreate(savedInstanceState);
		return mapView;
	}

	@Override
	public void onDestroyView() {
		if (mapView != null) {
			mapView.onDestroy();
		}
		super.onDestroyView();
	}

	/** Null until the view exists. */
	public AMap getMap() {
		return mapView == null ? null : mapView.getMap();
	}
}
