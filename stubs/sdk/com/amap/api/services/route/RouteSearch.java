// Stand-in for the AMap search SDK's RouteSearch: with no route network, a drive is the straight line from start to end.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RouteSearch {
	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int errorCode);

		void onDriveRouteSearched(DriveRouteResult result, int errorCode);

		void onWalkRouteSearched(WalkRouteResult result, int errorCode);
	}

	public static class FromAndTo {
		final LatLonPoint from, to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class BusRouteQuery {
		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		/**
		 * Mode, waypoints and avoided areas are dropped here, whereas the SDK plans the route
		 * around them.
		 */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class WalkRouteQuery {
		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					FromAndTo ft = query.fromAndTo;
					List<DrivePath> paths = new ArrayList<DrivePath>();
					paths.add(new DrivePath(Arrays.asList(ft.from, ft.to)));
					listener.onDriveRouteSearched(new DriveRouteResult(ft.from, ft.to, paths), 0);
				}
			}
		});
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onBusRouteSearched(new BusRouteResult(), 0);
				}
			}
		});
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onWalkRouteSearched(new WalkRouteResult(), 0);
				}
			}
		});
	}
}
