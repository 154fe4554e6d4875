/*
 * Shows a travel route's sights on a map and lets the user look up places or fellow travellers
 * near one of them. At creation the RouteDetail intent extra is flattened into sightList, which
 * drives the numbered route markers, the camera bounds, the drawer list and the driving-route
 * search between consecutive sights. Tapping a route marker makes it curMarker, zooms there and
 * requests items for the selected sub-bar category. Businesses come through BusinessTask off the
 * main thread and users through a Volley request; either result replaces the poi markers and the
 * bottom-bar tip. Map lifecycle calls are forwarded to MapView.
 */
package com.garbetix.app;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.DayPathPopListAdapter;
import com.garbetix.app.dianping.ApiTool;
import com.garbetix.app.model.Business;
import com.garbetix.app.model.Businesses;
import com.garbetix.app.model.DayPath;
import com.garbetix.app.model.MyDrivingRouteOverlay;
import com.garbetix.app.model.NearByUsersData;
import com.garbetix.app.model.RouteDetail;
import com.garbetix.app.model.Sight;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AnimationFactory;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogFactory;
import com.garbetix.app.util.StringUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.NearByUsersResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 路线地图页面
 */
public class RouteMapAct extends BaseActivity implements AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,
        RouteSearch.OnRouteSearchListener, PoiSearch.OnPoiSearchListener {

    /**
     * Tag passed to addRequest with the nearby-users request.
     */
    private final String TAG = RouteMapAct.class.getName();

    private MapView mapView = null;
    private AMap aMap = null;
    private UiSettings mUiSettings;

    private ViewGroup subTopBar = null;
    private ViewGroup bottomBar = null;

    private SlidingDrawer mSlidingDrawer;
    private ListView mDayPathPopListView;


    private TextView tvMarkerName;
    private TextView tvTip;

    /**
     * Read from the "routeDetail" extra; init calls getDay_paths on it directly, so the extra must
     * be present.
     */
    private RouteDetail detail = null;

    /**
     * Every sight of every day path, in order. A sight's position here plus one is the number
     * shown on its marker and in the drawer labels.
     */
    private List<Sight> sightList = new ArrayList<Sight>();
    /**
     * One marker per sight with a location, in sightList order. Its index equals the sightList
     * index only when every sight has a location.
     */
    private List<Marker> routemarkers = new ArrayList<Marker>();
    /**
     * Filled in mBusinessList or nearByUserList order, whichever was drawn last, so
     * onInfoWindowClick can map a marker back to its item by index.
     */
    private List<Marker> poiMarkers = new ArrayList<Marker>();

    /**
     * Inflated route-marker views, added in the same order as routemarkers.
     */
    private List<View> markerViews = new ArrayList<View>();

    /**
     * Whether the sub top bar and bottom bar are shown, so toogleTopBottomBar animates them only
     * when the state changes.
     */
    private boolean isShowing = false;

    /**
     * Each constant is used two ways: as the subTopBar child index marked selected, and as the
     * index into dpCategoryArr and titleArr.
     */
    private int SUBBAR_SIGHT = 0;
    private int SUBBAR_PEOPLE = 1;
    private int SUBBAR_GAS_STATION = 2;
    private int SUBBAR_HOTEL = 3;
    private int SUBBAR_FOOT = 4;
    private int SUBBAR_FUN = 5;
    private int SUBBAR_SHOPPING = 6;

    /**
     * Starts at 0, the sight category, because int fields default to zero. SUBBAR_PEOPLE sends
     * requests to the nearby-users server instead of the business search.
     */
    private int SUBBAR_CUR_INDEX;

    /**
     * Entries are sent as the "category" parameter and extra; titleArr entries fill the bottom
     * tip. Both arrays must keep seven entries in SUBBAR order.
     */
    private String[] dpCategoryArr = new String[]{"景点郊游", "旅友", "加油站", "酒店", "美食", "休闲娱乐", "购物"};
    private String[] titleArr = new String[]{"景点", "旅友", "加油站", "酒店", "美食场所", "娱乐场所", "购物场所"};

    /**
     * Last route marker tapped. It stays null until the first tap, and the bottom-bar click and
     * both nearby requests do nothing while it is null.
     */
    private Marker curMarker = null;

    private BusinessTask businessTask;

    /**
     * Stored as each marker's snippet; onInfoWindowClick reads it to tell route, business and
     * people markers apart.
     */
    private static String MARKER_ROUTE = "marker_route";
    private static String MARKER_BUSINESS = "marker_business";
    private static String MARKER_PEOPLE = "marker_people";

    private RouteSearch routeSearch;
    private DriveRouteResult driveRouteResult;
    /**
     * searchRouteResult picks the query type from this value. With 2 it issues a drive query,
     * whose result arrives in onDriveRouteSearched.
     */
    private int routeType = 2;// 1代表公交模式，2代表驾车模式，3代表步行模式


    private List<Business> mBusinessList = new ArrayList<Business>();
    private List<User> nearByUserList = new ArrayList<User>();
    /**
     * Kept so the next drive result can remove the previous leg before drawing its own.
     */
    private MyDrivingRouteOverlay drivingRouteOverlay;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.routemap);
        mapView = (MapView) findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before init calls getMap.
        mapView.onCreate(arg0);
        init();
    }

    /**
     * Order matters here: the bars are looked up before a sub-bar child is selected. The map and
     * routeSearch are also set up before setUpDayPathPopList, which starts the first route search.
     */
    private void init() {

        subTopBar = (ViewGroup) findViewById(R.id.id_subtopbar);
        bottomBar = (ViewGroup) findViewById(R.id.id_bottombar);

        // Marks the child at SUBBAR_CUR_INDEX, which is 0 on first creation.
        setSubTopBarSelected(SUBBAR_CUR_INDEX);

        tvMarkerName = (TextView) findViewById(R.id.id_t_name);
        tvTip = (TextView) findViewById(R.id.id_t_tip);

        mSlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
        mDayPathPopListView = (ListView) mSlidingDrawer.findViewById(R.id.dayPathPopListView);

        // The map and its settings are fetched and wired only once, the first time aMap is null.
        if (aMap == null) {
            aMap = mapView.getMap();
            mUiSettings = aMap.getUiSettings();
            mUiSettings.setZoomControlsEnabled(false);
            mUiSettings.setRotateGesturesEnabled(false);
            mUiSettings.setLogoPosition(2);
            setUpMap();
        }

        detail = (RouteDetail) getIntent().getSerializableExtra("routeDetail");
        List<DayPath> dayPaths = detail.getDay_paths();
        sightList.clear();
        // With null or empty day paths sightList stays empty, so no markers, bounds or route
        // search follow.
        if (dayPaths != null && dayPaths.size() > 0) {
            for (DayPath path : dayPaths) {
                sightList.addAll(path.getSightseeings());
            }
        }
        setUpDayPathPopList();
    }

    /**
     * Drawer list rows share sightList positions. Tapping a row closes the drawer and searches the
     * leg from that sight to the next.
     */
    private void setUpDayPathPopList() {
        DayPathPopListAdapter dpAdapter = new DayPathPopListAdapter(this);
        mDayPathPopListView.setAdapter(dpAdapter);
        dpAdapter.setList(sightList);
        mDayPathPopListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSlidingDrawer.animateToggle();
                startRouteSearch(position);
            }
        });

        // Draws the first leg, sight 1 to sight 2, as soon as the list is ready.
        startRouteSearch(0);
    }

    private void setUpMap() {
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapClickListener(this);

        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    private void startRouteSearch(int position) {
        // Needs at least two sights and a position that has a following sight. For example, with 4
        // sights positions 0 to 2 search and position 3 does nothing.
        if (sightList.size() > 1 && position < sightList.size() - 1) {
            // The tip is updated before the location checks, so the labels change even when a
            // sight without a location skips the search.
            updateCurDayPathTip(position);

            Sight s = sightList.get(position);

            if (s != null && s.getLocation() != null) {
                LatLng st = new LatLng(s.getLocation().getLat(), s.getLocation().getLng());
                s = sightList.get(position + 1);
                if (s != null && s.getLocation() != null) {
                    LatLng ed = new LatLng(s.getLocation().getLat(), s.getLocation().getLng());
                    searchRouteResult(st, ed);
                }
            }
        }
    }

    /**
     * Shows the leg from sight position to the next one. Labels are numbered from 1, for example
     * position 0 gives "1.start" and "2.end".
     */
    private void updateCurDayPathTip(int position) {
        // For example, with 3 sights position 1 passes, since 3 > 2, and position 2 does not.
        if (sightList != null && sightList.size() > position + 1) {

            TextView tvStart = (TextView) mSlidingDrawer.findViewById(R.id.tv_start);
            TextView tvEnd = (TextView) mSlidingDrawer.findViewById(R.id.tv_end);

            String strsta = sightList.get(position).getName();

            // A blank name leaves the label showing its previous text.
            if (StringUtils.isNotBlank(strsta)) {
                tvStart.setText(position + 1 + "." + strsta);
            }
            String strend = sightList.get(position + 1).getName();

            if (StringUtils.isNotBlank(strend)) {
                tvEnd.setText(position + 2 + "." + strend);
            }
        }
    }

    private void hideDpMenu(boolean hide) {
        if (hide) {
            mSlidingDrawer.setVisibility(View.GONE);
        } else {
            mSlidingDrawer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one opaque polyline, 5 px wide, through every sight that has a location, in list
     * order.
     */
    private void addLinesToMap() {
        PolylineOptions pOptions = new PolylineOptions();
        pOptions.width(5.0f).color(Color.argb(255, 101, 204, 0));
        if (sightList != null && sightList.size() > 0) {
            for (Sight sight : sightList) {
                if (sight != null && sight.getLocation() != null) {
                    pOptions.add(new LatLng(sight.getLocation().getLat(), sight.getLocation().getLng()));
                }
            }
            aMap.addPolyline(pOptions);
        }
    }

    /**
     * Draws one numbered marker per sight that has a location. The lists are emptied without
     * removing old markers; resetMap calls aMap.clear() first, which does that.
     */
    private void addMarkersToMap() {
        if (sightList != null && sightList.size() > 0) {
            routemarkers.clear();
            markerViews.clear();

            for (int i = 0; i < sightList.size(); i++) {
                Sight sight = sightList.get(i);

                if (sight.getLocation() != null) {
                    // The label uses i + 1 rather than the marker count, so numbers match sight
                    // positions. For example, if sight 2 of 3 has no location, the markers read
                    // "1" and "3".
                    View markerView = makeMarkerView(R.drawable.ic_map_route, String.valueOf(i + 1));

                    Marker marker = aMap.addMarker(new MarkerOptions().position(new LatLng(sight.getLocation().getLat(), sight.getLocation().getLng()))
                            .title(sight.getName())
                            .snippet(MARKER_ROUTE)
                            .icon(BitmapDescriptorFactory.fromView(markerView))
                            .perspective(true));
                    routemarkers.add(marker);
                    markerViews.add(markerView);
                }
            }
        }
    }

    /**
     * Inflates a marker layout with no parent and sets its icon and text. Callers turn it into a
     * bitmap with BitmapDescriptorFactory.fromView, so later view changes do not affect the
     * marker.
     */
    private View makeMarkerView(int res, String title) {
        View markerView = LayoutInflater.from(this).inflate(R.layout.marker, null, false);
        ImageView ic = (ImageView) markerView.findViewById(R.id.iv_marker);
        TextView tt = (TextView) markerView.findViewById(R.id.tv_marker);
        ic.setImageResource(res);
        tt.setText(title);

        return markerView;
    }

    /**
     * Removes the previous poi markers, then rebuilds poiMarkers in mBusinessList order so index
     * lookups line up.
     */
    private void addBusinessMarkersToMap() {
        clearPoiMarkers();
        if (mBusinessList != null && mBusinessList.size() > 0) {
            poiMarkers.clear();
            for (Business business : mBusinessList) {

                Marker marker = aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(business.getLatitude(), business.getLongitude()))
                        .title(business.getName())
                        .snippet(MARKER_BUSINESS)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pot_red))
                        .perspective(true));


                poiMarkers.add(marker);
            }
        }
    }

    /**
     * Same as the business version, but for nearByUserList, with the username as title and
     * MARKER_PEOPLE as tag.
     */
    private void addNearByUsersMarkersToMap() {
        clearPoiMarkers();
        if (nearByUserList != null && nearByUserList.size() > 0) {
            poiMarkers.clear();
            for (User user : nearByUserList) {
                Marker marker = aMap.addMarker(new MarkerOptions()
                        .position(new LatLng(user.getLocation().getLat(), user.getLocation().getLng()))
                        .title(user.getUsername())
                        .snippet(MARKER_PEOPLE)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pot_red))
                        .perspective(true));
                poiMarkers.add(marker);
            }
        }
    }

    /**
     * Removes each marker from the map but leaves the poiMarkers list itself to the add methods,
     * which clear it when they have new items.
     */
    private void clearPoiMarkers() {
        if (poiMarkers.size() > 0) {
            for (Marker marker : poiMarkers) {
                marker.destroy();
            }
        }
    }

    /**
     * Opens the info window of every route marker; its content comes from getInfoWindow.
     */
    private void showMarkerInfo() {
        for (Marker marker : routemarkers) {
            marker.showInfoWindow();// 显示每个路线标记的infowindow
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView needs each of these activity lifecycle calls forwarded to keep its state and
        // rendering in step with the activity.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onMapLoaded() {
        // Runs once the map has loaded, so the bounds camera move in resetMap has a sized map to
        // fit into.
        resetMap();
    }

    /**
     * Resets the tip to the first leg, hides the bars and shows the drawer. It then wipes
     * everything added to the map, fits the camera to all sights and redraws the numbered route
     * markers. The reset button runs this too.
     */
    private void resetMap() {
        updateCurDayPathTip(0);
        toogleTopBottomBar(false);
        aMap.clear();
        setBounds();
        addMarkersToMap();
    }

    private void setBounds() {
        if (sightList != null && sightList.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Sight sight : sightList) {
                if (sight != null && sight.getLocation() != null) {
                    builder.include(new LatLng(sight.getLocation().getLat(), sight.getLocation().getLng()));
                }
            }
            LatLngBounds bounds = builder.build();
            // Fits every located sight on screen with 10 px padding.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 10));
        }
    }

    /**
     * Dispatches taps by view id. Category taps store the index, highlight the child and request
     * data around curMarker.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;

            case R.id.id_bottombar:
                // Opens the list screen for the current category around the tapped marker. The
                // "city" extra carries the marker title, which is the sight name.
                if (curMarker != null) {
                    String city = curMarker.getTitle();
                    Intent intent = new Intent();
                    intent.setClass(this, BusinessListAct.class);
                    Bundle bundle = new Bundle();
                    String category = dpCategoryArr[SUBBAR_CUR_INDEX];

                    bundle.putInt("index", SUBBAR_CUR_INDEX);
                    bundle.putString("latitude", String.valueOf(curMarker.getPosition().latitude));
                    bundle.putString("longitude", String.valueOf(curMarker.getPosition().longitude));
                    bundle.putString("category", category);
                    bundle.putString("city", city);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }

                break;

            case R.id.id_subbar_sight:
                SUBBAR_CUR_INDEX = SUBBAR_SIGHT;
                setSubTopBarSelected(SUBBAR_SIGHT);
                requestDPApi();
                break;
            case R.id.id_subbar_people:
                SUBBAR_CUR_INDEX = SUBBAR_PEOPLE;
                setSubTopBarSelected(SUBBAR_PEOPLE);
                requestNearByUsersFromServer();
                break;
            case R.id.id_subbar_gas_station:
                SUBBAR_CUR_INDEX = SUBBAR_GAS_STATION;
                setSubTopBarSelected(SUBBAR_GAS_STATION);
                requestDPApi();
                break;
            case R.id.id_subbar_hotel:
                SUBBAR_CUR_INDEX = SUBBAR_HOTEL;
                setSubTopBarSelected(SUBBAR_HOTEL);
                requestDPApi();
                break;
            case R.id.id_subbar_foot:
                SUBBAR_CUR_INDEX = SUBBAR_FOOT;
                setSubTopBarSelected(SUBBAR_FOOT);
                requestDPApi();
                break;
            case R.id.id_subbar_fun:
                SUBBAR_CUR_INDEX = SUBBAR_FUN;
                setSubTopBarSelected(SUBBAR_FUN);
                requestDPApi();
                break;
            case R.id.id_subbar_shopping:
                SUBBAR_CUR_INDEX = SUBBAR_SHOPPING;
                setSubTopBarSelected(SUBBAR_SHOPPING);
                requestDPApi();
                break;

            case R.id.btn_map_reset:
                resetMap();
                break;
        }
    }

    /**
     * Marks only the child at index as selected. An index outside the child count leaves none
     * selected.
     */
    private void setSubTopBarSelected(int index) {

        int count = subTopBar.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = subTopBar.getChildAt(i);
            if (i == index) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
    }

    Animation inFromTop, outToTop, inFromBottom, outToBottom;

    /**
     * The bars slide and change visibility only when isShowing differs from show. The drawer is
     * set on every call: hidden when the bars are shown and visible when they are hidden.
     */
    private void toogleTopBottomBar(boolean show) {

        // New animation objects are created on each call and stored in the fields.
        inFromTop = AnimationFactory.inFromTop();
        outToTop = AnimationFactory.outToTop();
        inFromBottom = AnimationFactory.inFromBottom();
        outToBottom = AnimationFactory.outToBottom();


        if (!show) {
            if (isShowing) {

                subTopBar.setAnimation(outToTop);
                subTopBar.startAnimation(outToTop);
                // Visibility is set right after the slide-out starts, in the same call.
                subTopBar.setVisibility(View.GONE);

                bottomBar.setAnimation(outToBottom);
                bottomBar.startAnimation(outToBottom);
                bottomBar.setVisibility(View.GONE);
                isShowing = false;
            }
            hideDpMenu(false);

        } else {
            if (!isShowing) {
                subTopBar.setVisibility(View.VISIBLE);
                subTopBar.setAnimation(inFromTop);
                subTopBar.startAnimation(inFromTop);

                bottomBar.setAnimation(inFromBottom);
                bottomBar.startAnimation(inFromBottom);
                bottomBar.setVisibility(View.VISIBLE);
                isShowing = true;
            }
            hideDpMenu(true);

        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Any tap on empty map area hides the bars and brings back the drawer.
        toogleTopBottomBar(false);
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returning null here is fine because getInfoWindow supplies the whole window.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // A fresh popup view is inflated for each marker, and render fills its title.
        View infoWindow = getLayoutInflater().inflate(R.layout.map_pop_layout, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // Business and people markers are mapped to their item through their index in poiMarkers,
        // which follows the list of the same kind.
        if (marker.getSnippet().equals(MARKER_BUSINESS)) {// business marker
            int index = poiMarkers.indexOf(marker);
            Business b = mBusinessList.get(index);
            if (b != null) {
                BusinessDetailAct.callMe(this, b);
            }
        } else if (marker.getSnippet().equals(MARKER_PEOPLE)) {
            int index = poiMarkers.indexOf(marker);
            User user = nearByUserList.get(index);
            if (user != null) {
                AppUtils.openUserProfile(this, user.getId());
            }

        } else if (marker.getSnippet().equals(MARKER_ROUTE)) {
            // The route sight is looked up from curMarker's position in routemarkers.
            // onMarkerClick sets curMarker before this window opens.
            int index = routemarkers.indexOf(curMarker);
            Sight sight = sightList.get(index);
            if (sight != null) {
                SightInfoAct.callMe(this, sight.getId());
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Computed before the tag check; it is -1 for poi markers and is used only in the route
        // case. For example, tapping the third route marker gives index 2 and label "3".
        int index = routemarkers.indexOf(marker);
        if (MARKER_ROUTE.equals(marker.getSnippet())) {

            // Every route icon is reset to the default first, so only the tapped one shows the
            // current-spot icon.
            refreshMarkerIcon();
            View curMarkerView = makeMarkerView(R.drawable.ic_cur_pot, String.valueOf(index + 1));
            marker.setIcon(BitmapDescriptorFactory.fromView(curMarkerView));

            toogleTopBottomBar(true);
            // 保证只有在选中另外一个POI的时候才执行动画
            if (curMarker != marker) {

                // Tapping the same marker again skips the zoom, the title update and the data
                // request.
                curMarker = marker;
                zoomToCenter();
                tvMarkerName.setText(marker.getTitle());
            }
        }
        // Returning false lets the map keep its default marker handling, including showing the
        // info window.
        return false;
    }

    /**
     * Rebuilds every route icon with the default image and the label i + 1 from its routemarkers
     * position.
     */
    private void refreshMarkerIcon() {
        for (int i = 0; i < routemarkers.size(); i++) {
            Marker m = routemarkers.get(i);
            m.setIcon(BitmapDescriptorFactory.fromView(makeMarkerView(R.drawable.ic_map_route, String.valueOf(i + 1))));
        }
    }

    /**
     * Puts the marker title into the popup at 15 sp; a null title gives empty text.
     */
    public void render(Marker marker, View view) {
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleUi.setTextSize(15);
            titleUi.setText(titleText);

        } else {
            titleUi.setText("");
        }
    }

    private void zoomToCenter() {
        // Centers on the tapped marker at zoom level 13, then loads items for the current category
        // around it.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(curMarker.getPosition(), 13));
        requestServerData();
    }

    private void requestServerData() {
        // The people category goes to the nearby-users request; every other category goes to the
        // business search.
        if (SUBBAR_CUR_INDEX != SUBBAR_PEOPLE) {
            requestDPApi();
        } else {
            requestNearByUsersFromServer();
        }
    }

    private void requestDPApi() {
        // The guard repeats the category check because onClick also calls this directly. A new
        // BusinessTask is built on each call, since an AsyncTask can run only once.
        if (SUBBAR_CUR_INDEX != SUBBAR_PEOPLE && curMarker != null) {
            String category = dpCategoryArr[SUBBAR_CUR_INDEX];
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("latitude", String.valueOf(curMarker.getPosition().latitude));
            paramMap.put("longitude", String.valueOf(curMarker.getPosition().longitude));
            paramMap.put("category", category);
            // Asks for up to 20 results within the given radius of curMarker.
            paramMap.put("limit", "20");
            paramMap.put("radius", "5000");
            paramMap.put("sort", "7");
            paramMap.put("format", "json");
            businessTask = new BusinessTask(paramMap);
            businessTask.execute();
        }
    }

    /**
     * Builds a GET query with the stored user key, the marker's coordinates and a page size of 20.
     * Volley delivers the response on the main thread.
     */
    private void requestNearByUsersFromServer() {
        if (curMarker != null) {
            showLoadingDialog();
            String url = "https://api.tripmap.example/user/nearby";
            Uri.Builder builder = Uri.parse(url).buildUpon();
            String userkey = UserPreference.getUserKey(this);
            builder.appendQueryParameter("ak", userkey);
            builder.appendQueryParameter("lat", String.valueOf(curMarker.getPosition().latitude));
            builder.appendQueryParameter("lng", String.valueOf(curMarker.getPosition().longitude));
            LogFactory.d(url);
            builder.appendQueryParameter("pageSize", String.valueOf(20));

            BasicRequest<NearByUsersResponse> request = new BasicRequest<NearByUsersResponse>(Request.Method.GET, builder.toString(), NearByUsersResponse.class,
                    new Response.Listener<NearByUsersResponse>() {
                        @Override
                        public void onResponse(NearByUsersResponse response) {
                            dismissLoadingDialog();
                            // Old poi markers are removed on every response, before the result is
                            // checked.
                            clearPoiMarkers();
                            if (AppUtils.handleResponse(RouteMapAct.this, response)) {
                                NearByUsersData data = response.getData();
                                // Users replace nearByUserList only when at least one is returned.
                                if (data != null && (data.getUsers() != null && data.getUsers().size() > 0)) {
                                    nearByUserList.clear();
                                    nearByUserList.addAll(data.getUsers());
                                    addNearByUsersMarkersToMap();

                                }
                                // The bars are shown after any handled response, so the tip and
                                // category stay visible.
                                toogleTopBottomBar(true);
                                // The total is shown only when data is present.
                                if (data != null) {
                                    updateBottomBar(data.getTotal());
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoadingDialog();
                    // On error only a message is shown; the list keeps its earlier users.
                    AppUtils.showGenericError(getApplicationContext());
                }
            }
            );
            addRequest(request, TAG);
        }
    }

    /**
     * The format string must take an int and then a string, in that order. For example, a total of
     * 12 with SUBBAR_HOTEL gives a tip with 12 and "酒店".
     */
    private void updateBottomBar(int total) {
        tvTip.setText(String.format(getResources().getString(R.string.str_near_tip), total, titleArr[SUBBAR_CUR_INDEX]));
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

    }

    @Override
    public void onPoiSearched(PoiResult arg0, int arg1) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int rCode) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // The loading dialog from searchRouteResult is dismissed first, for every result code.
        dismissLoadingDialog();
        // Only rCode 0 with at least one path draws anything. The first path replaces the previous
        // leg's overlay, and zoomToSpan fits the camera to it.
        if (rCode == 0) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                driveRouteResult = result;
                final DrivePath drivePath = driveRouteResult.getPaths().get(0);
                if (drivingRouteOverlay != null) {
                    drivingRouteOverlay.removeFromMap();
                }
                drivingRouteOverlay = new MyDrivingRouteOverlay(this, aMap, drivePath, driveRouteResult.getStartPos(), driveRouteResult.getTargetPos());
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();

            } else {
                LogFactory.d("no results");
            }

        } else if (rCode == 27) {
            // Any non-zero code is only logged, leaving the previous leg on the map.
            LogFactory.d("rcode:" + rCode);
        } else if (rCode == 32) {
            LogFactory.d("rcode:" + rCode);
        } else {
            LogFactory.d("rcode:" + rCode);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int rCode) {
    }

    /**
     * Shows the loading dialog, converts both points to LatLonPoint and starts an asynchronous
     * query of the type set by routeType.
     */
    public void searchRouteResult(LatLng st, LatLng ed) {
        showLoadingDialog();
        LatLonPoint startPoint = convertToLatLonPoint(st);
        LatLonPoint endPoint = convertToLatLonPoint(ed);

        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        if (routeType == 1) {// 公交路径规划
            RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, 0, "北京", 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
            routeSearch.calculateBusRouteAsyn(query);
        } else if (routeType == 2) {
            List<LatLonPoint> latLonPoints = new ArrayList<LatLonPoint>();

            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");// 第一个参数表示所述的路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(query);
        } else if (routeType == 3) {
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示步行查询模式
            routeSearch.calculateWalkRouteAsyn(query);
        }

    }

    public LatLonPoint convertToLatLonPoint(LatLng latlon) {
        // Copies latitude and longitude into the type the search API takes.
        return new LatLonPoint(latlon.latitude, latlon.longitude);
    }

    /**
     * Runs ApiTool.requestApi on a background thread. The dialog is shown before and dismissed
     * after, both on the main thread.
     */
    private class BusinessTask extends AsyncTask<Void, Void, Businesses> {

        private Map<String, String> paramsMap;

        public BusinessTask(Map<String, String> paramsMap) {
            this.paramsMap = paramsMap;
        }

        @Override
        protected Businesses doInBackground(Void... params) {
            Businesses businesses = ApiTool.requestApi(paramsMap);
            return businesses;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected void onPostExecute(Businesses result) {
            super.onPostExecute(result);
            dismissLoadingDialog();
            // A null result or null list leaves the current markers and list unchanged. An empty
            // list clears the markers and still shows the bars with the total.
            if (result != null) {
                List<Business> list = result.getBusinesses();
                if (list != null) {
                    mBusinessList.clear();
                    mBusinessList.addAll(list);
                    addBusinessMarkersToMap();
                    toogleTopBottomBar(true);

                    // The tip uses the total count from the response, not the number of markers
                    // drawn.
                    updateBottomBar(result.getTotal_count());
                }
            }
        }
    }

}
