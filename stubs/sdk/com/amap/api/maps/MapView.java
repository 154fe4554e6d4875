// Stand-in for the AMap SDK's MapView: a plain view that draws its AMap's lines and markers on a blank ground.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

public class MapView extends FrameLayout {
	private final AMap map = new AMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Marker infoWindowMarker;
	private View infoWindow;
	private final GestureDetector gestures;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		// Only taps and long presses are handled, so dragging or pinching never moves the camera,
		// unlike the SDK's MapView.
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Marker hit = markerAt(e.getX(), e.getY());
				if (hit != null) {
					if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(hit)) {
						hit.showInfoWindow();
					}
				} else if (map.mapClickListener != null) {
					map.mapClickListener.onMapClick(pointAt(e));
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (map.mapLongClickListener != null) {
					map.mapLongClickListener.onMapLongClick(pointAt(e));
				}
			}
		});
	}

	public AMap getMap() {
		return map;
	}

	/**
	 * These lifecycle calls are empty in this stub; the SDK's MapView uses them to start, pause,
	 * save and release its map.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		map.setMyLocationEnabled(false);
	}

	int widthOr(int fallback) {
		return getWidth() > 0 ? getWidth() : fallback;
	}

	int heightOr(int fallback) {
		return getHeight() > 0 ? getHeight() : fallback;
	}

	private LatLng pointAt(MotionEvent e) {
		return map.getProjection().fromScreenLocation(new Point((int) e.getX(), (int) e.getY()));
	}

	/** The top-most marker whose image covers the point. */
	private Marker markerAt(float x, float y) {
		Projection proj = map.getProjection();
		List<Marker> markers = map.markers;
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker m = markers.get(i);
			Point p = proj.toScreenLocation(m.getPosition());
			Bitmap b = m.getIcon() == null ? null : m.getIcon().getBitmap(getContext());
			int w = b == null ? 40 : b.getWidth(), h = b == null ? 40 : b.getHeight();
			float left = p.x - w * m.getAnchorU(), top = p.y - h * m.getAnchorV();
			if (x >= left && x <= left + w && y >= top && y <= top + h) {
				return m;
			}
		}
		return null;
	}

	/** Shows the adapter's window above the marker (null hides it); a click on it reaches the listener. */
	void showInfoWindow(final Marker marker) {
		if (infoWindow != null) {
			removeView(infoWindow);
			infoWindow = null;
		}
		infoWindowMarker = marker;
		// Without an adapter no window shows at all, unlike the SDK, which then shows a default
		// window with the marker's title and snippet.
		if (marker == null || map.infoWindowAdapter == null) {
			return;
		}
		View v = map.infoWindowAdapter.getInfoWindow(marker);
		if (v == null) {
			v = map.infoWindowAdapter.getInfoContents(marker);
		}
		if (v == null) {
			return;
		}
		v.setOnClickListener(new OnClickListener() {
			public void onClick(View clicked) {
				if (map.infoWindowClickListener != null) {
					map.infoWindowClickListener.onInfoWindowClick(marker);
				}
			}
		});
		infoWindow = v;
		addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (infoWindow != null && infoWindowMarker != null) {
			Point p = map.getProjection().toScreenLocation(infoWindowMarker.getPosition());
			int w = infoWindow.getMeasuredWidth(), h = infoWindow.getMeasuredHeight();
			infoWindow.layout(p.x - w / 2, p.y - 40 - h, p.x + w / 2 + w % 2, p.y - 40);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		Projection proj = map.getProjection();
		paint.setStyle(Paint.Style.STROKE);
		for (Polyline line : map.polylines) {
			paint.setColor(line.getOptions().getColor());
			paint.setStrokeWidth(line.getOptions().getWidth());
			Point last = null;
			for (LatLng ll : line.getOptions().getPoints()) {
				Point p = proj.toScreenLocation(ll);
				if (last != null) {
					canvas.drawLine(last.x, last.y, p.x, p.y, paint);
				}
				last = p;
			}
		}
		paint.setStyle(Paint.Style.FILL);
		for (Marker m : map.markers) {
			Point p = proj.toScreenLocation(m.getPosition());
			Bitmap b = m.getIcon() == null ? null : m.getIcon().getBitmap(getContext());
			if (b != null) {
				canvas.drawBitmap(b, p.x - b.getWidth() * m.getAnchorU(), p.y - b.getHeight() * m.getAnchorV(), paint);
			} else {
				float hue = m.getIcon() == null ? 0 : m.getIcon().getHue();
				paint.setColor(Color.HSVToColor(new float[] { hue, 1, 1 }));
				canvas.drawCircle(p.x, p.y - 20, 20, paint);
			}
		}
		if (map.myLocation != null) {
			Point p = proj.toScreenLocation(new LatLng(map.myLocation.getLatitude(), map.myLocation.getLongitude()));
			Bitmap icon = map.myLocationStyle == null || map.myLocationStyle.getMyLocationIcon() == null ? null
					: map.myLocationStyle.getMyLocationIcon().getBitmap(getContext());
			if (icon != null) {
				canvas.save();
				canvas.rotate(map.myLocationRotateAngle, p.x, p.y);
				canvas.drawBitmap(icon, p.x - icon.getWidth() / 2, p.y - icon.getHeight() / 2, paint);
				canvas.restore();
			} else {
				paint.setColor(0xFF3C6AFF);
				canvas.drawCircle(p.x, p.y, 12, paint);
			}
		}
	}
}
