/*
 * Shows one route's sights on a map and highlights the sight the caller picked. On create it reads
 * the route from the intent and flattens every day's sights into `sightList` in day order. It then
 * takes the sight at the "id" index as `center`. Once the map finishes loading, `onMapLoaded`
 * moves the camera to `center`, draws a polyline through all sights in order, adds one marker per
 * sight and then an extra marker at `center`. The activity is also the map's info window adapter
 * and click listener, and it forwards each lifecycle callback to the `MapView`.
 */
package com.garbetix.app;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.garbetix.app.model.DayPath;
import com.garbetix.app.model.RouteDetail;
import com.garbetix.app.model.Sight;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity registers itself as every map listener and as the info window adapter in
 * `setUpMap`, so all map callbacks arrive here.
 */
public class RouteMapDetailAct extends BaseActivity implements AMap.OnMapLoadedListener,
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, View.OnClickListener,
        AMap.InfoWindowAdapter {
    /**
     * 初始化经纬度坐标
     */
    public static final LatLng BEIJING = new LatLng(39.90403, 116.407525);
    public static final LatLng SHANGHAI = new LatLng(31.238068, 121.501654);
    public static final LatLng CHENGDU = new LatLng(30.679879, 104.064855);
    /**
     * `XIAN` and `SHANGHAI` are the fixed start and end points that `doAnimation` moves the
     * highlight marker between.
     */
    public static final LatLng XIAN = new LatLng(34.341568, 108.940174);
    public static final LatLng ZHENGZHOU = new LatLng(34.7466, 113.625367);

    private MapView mapView;
    private AMap aMap;

    private UiSettings mUiSettings;

    /**
     * Position of the selected sight, computed in `init`. It is used as the camera target and as
     * the position of the highlight marker.
     */
    private LatLng center;
    /**
     * Index into the flattened `sightList` across all days, not into a single day's list.
     */
    private int curindex;
    private RouteDetail detail = null;
    private List<Sight> sightList = new ArrayList<Sight>();
    /**
     * One marker per sight, in `sightList` order. Clearing it only drops the references; markers
     * already added stay on the map.
     */
    private List<Marker> markers = new ArrayList<Marker>();
    /**
     * The highlight marker at `center`, the one that `doAnimation` moves.
     */
    private Marker marker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routemap_detail);
        mapView = (MapView) findViewById(R.id.map);
        // `MapView` must receive `onCreate` with the saved state before `init` asks it for the
        // map.
        mapView.onCreate(savedInstanceState);
        init();
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check means the UI settings and listener wiring are applied only once, even if
        // `init` runs again.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setRotateGesturesEnabled(false);
            mUiSettings.setLogoPosition(2);
            setUpMap();
        }
        // The "routeDetail" extra must be present, because the next line dereferences it without a
        // check.
        detail = (RouteDetail) getIntent().getSerializableExtra("routeDetail");
        List<DayPath> dayPaths = detail.getDay_paths();
        sightList.clear();
        if (null != dayPaths && dayPaths.size() > 0) {
            for (DayPath path : dayPaths) {
                // Days are appended in order, so the polyline follows the trip's sequence. Each
                // day's sight list must be non-null for `addAll`.
                sightList.addAll(path.getSightseeings());
            }
        }
        // With the default of -1 the following `get` throws, so callers must pass a valid flat
        // index. For example, with days of 3 and 2 sights, id 4 is the second sight of the second
        // day.
        curindex = getIntent().getIntExtra("id", -1);
        center = new LatLng(sightList.get(curindex).getLocation().getLat(), sightList.get(curindex)
                .getLocation().getLng());
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    /**
     * 在地图上添加线
     */
    private void addLinesToMap() {
        PolylineOptions pOptions = new PolylineOptions();
        // The line is 5 pixels wide and opaque green.
        pOptions.width(5).color(Color.argb(255, 101, 204, 0));
        if (null != sightList) {
            for (Sight sight : sightList) {
                // Each sight becomes one vertex, so consecutive sights in `sightList` are joined
                // by straight segments.
                pOptions.add(new LatLng(sight.getLocation().getLat(), sight.getLocation().getLng()));
            }
        }
        aMap.addPolyline(pOptions);
    }

    /**
     * 往地图上添加marker
     */
    private void addMarkersToMap() {

        if (null != sightList) {

            markers.clear();
            for (Sight sight : sightList) {
                Marker mker = aMap.addMarker(new MarkerOptions()
                        .position(
                                new LatLng(sight.getLocation().getLat(), sight.getLocation()
                                        .getLng())).title(sight.getName())
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_route))
                        .perspective(true));
                markers.add(mker);
            }
        }
        // The highlight marker is added after the route markers, at the same position as one of
        // them, but with a different icon.
        drawMarker();
    }

    private void showMarkerInfo() {
        for (Marker m : markers) {
            m.showInfoWindow();
        }
    }

    /**
     * Adds a default-style marker with hue 210 at `center` and keeps it in `marker` for the
     * animation.
     */
    private void drawMarker() {
        marker = aMap.addMarker(new MarkerOptions().position(center)
                .icon(BitmapDescriptorFactory.defaultMarker(210.0F))
                .perspective(true));
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Every lifecycle override below forwards to `mapView` after calling `super`, which the
        // map view needs to save state and manage resources.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onMapLoaded() {
        // The camera moves first, then the line, then the markers. All three rely on `sightList`
        // and `center` having been set in `init`.
        setBounds();
        addLinesToMap();
        addMarkersToMap();
    }

    private void setBounds() {
        // 以当前景点为中心缩放地图
        if (null != sightList) {
            LatLngBounds.Builder boundsForLines = new LatLngBounds.Builder();
            // Animates over 1000 ms to zoom level 8 centered on the selected sight, with no
            // completion callback.
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(center, 8), 1000, null);
        }
    }

    /**
     * 按钮点击事件
     */
    @Override
    public void onClick(View v) {
        // Any clicked view starts the same marker animation, whatever its id.
        doAnimation();
    }

    /**
     * 做一个marker的动画
     */
    public void doAnimation() {
        // The handler is created on the UI thread inside the click handling, so every animation
        // frame runs there too.
        final Handler handler = new Handler();

        final long start = SystemClock.uptimeMillis();
        Projection proj = aMap.getProjection();
        Point startPoint = proj.toScreenLocation(XIAN);
        startPoint.offset(0, -100);
        LatLng startLatLng = proj.fromScreenLocation(startPoint);

        final long duration = 1500;

        final Interpolator interpolator = new LinearInterpolator();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // `t` is elapsed time divided by 1500 ms. For example, at 750 ms `t` is 0.5, and
                // the linear interpolator returns it unchanged.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                // The position is a straight blend between `XIAN` at t=0 and `SHANGHAI` at t=1. At
                // t=0.5 the longitude is (108.940174 + 121.501654) / 2 = 115.220914.
                double lng = t * SHANGHAI.longitude + (1 - t) * XIAN.longitude;
                double lat = t * SHANGHAI.latitude + (1 - t) * XIAN.latitude;
                marker.setPosition(new LatLng(lat, lng));
                // The runnable reposts itself every 20 ms until `t` reaches 1, which takes about
                // 75 frames over the 1500 ms.
                if (t < 1.0) {
                    handler.postDelayed(this, 20);
                }
            }
        });
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map's default marker click handling run.
        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        AppUtils.showCharSequenceToast(this, marker.getTitle());
    }

    @Override
    public View getInfoContents(Marker marker) {
        LogFactory.sys("getInfoContents");

        // `getInfoWindow` always returns a full view, so this callback only logs.
        return null;
    }

    @Override
    public View getInfoWindow(Marker mk) {
        // A new view is inflated for every info window request and filled from that marker's
        // title.
        View infoWindow = getLayoutInflater().inflate(R.layout.map_pop_layout, null);
        render(mk, infoWindow);
        LogFactory.sys("getInfoWindow");
        return infoWindow;
    }

    /**
     * Puts the marker's title into the layout's `title` view at size 15 (sp). A null title shows
     * empty text.
     */
    public void render(Marker marker, View view) {
        String title = marker.getTitle();
        TextView titleUi = (TextView) view.findViewById(R.id.title);
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleUi.setTextSize(15);
            titleUi.setText(titleText);

        } else {
            titleUi.setText("");
        }
    }
}
