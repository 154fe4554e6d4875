/*
 * Landing screen with two grids, a short list of sights and a list of travel date themes, each
 * filled from its own GET request started at the end of onCreate. Both requests follow the same
 * path: clear the backing list, copy in any returned items, notify the adapter, then toggle an
 * empty-state label, with the grid's progress bar hidden once a reply or error arrives. Taps on
 * grid items open a sight detail or theme screen, and the search stub and "more" rows open the
 * full sight list or theme list.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.TravelDateThemeAdapter;
import com.garbetix.app.adapter.TravelSightAdapter;
import com.garbetix.app.model.Sight;
import com.garbetix.app.model.TravelDateTheme;
import com.garbetix.app.model.TravelDateThemeList;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CodeListener;
import com.garbetix.app.volley.SightListResponse;

import java.util.ArrayList;
import java.util.List;

public class TravelSightThemeAct extends BaseActivity implements View.OnClickListener{

    private final String TAG = TravelSightThemeAct.class.getName();
    
    /**
     * The sight grid, label, bar, list and adapter below work together: the adapter wraps
     * mSightList itself, so the list is only changed in place and never replaced.
     */
    private GridView mGridSight =null;
    private TextView tv_no_sight;
    private ProgressBar pBar_sight;
    private List<Sight> mSightList = new ArrayList<Sight>();
    private TravelSightAdapter mSightAdapter = null;
    
    private GridView mGridTheme =null;
    private TextView tv_no_theme;
    private ProgressBar pBar_theme;
    /**
     * Same arrangement for themes: mThemeAdapter wraps this list object.
     */
    private List<TravelDateTheme> mThemeList = new ArrayList<TravelDateTheme>();
    private TravelDateThemeAdapter mThemeAdapter = null;
    
    public static void callMe(Activity act){
        Intent intent = new Intent(act, TravelSightThemeAct.class);
        act.startActivity(intent);
    }
    
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_sight_theme);
        //init search bar
        findViewById(R.id.tv_fake_search).setOnClickListener(this);
        //init sights
        tv_no_sight = (TextView)findViewById(R.id.tv_no_travel_sight);
        pBar_sight = (ProgressBar)findViewById(R.id.progressbar_travel_sight);
        
        mGridSight = (GridView)findViewById(R.id.grid_travel_sight);
        mSightAdapter = new TravelSightAdapter(this.getApplicationContext(), mSightList);
        mGridSight.setAdapter(mSightAdapter);
        mGridSight.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> list, View v, int position, long id) {
               // Looks the item up through the grid's adapter, which is mSightAdapter, and opens
               // its detail page by id.
               Sight item = (Sight)((Adapter)list.getAdapter()).getItem(position);
               TravelSightDetailAct.startById(TravelSightThemeAct.this, item.getId());
            }
        });
        this.findViewById(R.id.lay_more_travel_sight).setOnClickListener(this);
        
        //init theme
        tv_no_theme = (TextView)findViewById(R.id.tv_no_travel_theme);
        pBar_theme = (ProgressBar)findViewById(R.id.progressbar_travel_theme);
        
        mGridTheme = (GridView)findViewById(R.id.grid_travel_theme);
        mThemeAdapter = new TravelDateThemeAdapter(this.getApplicationContext(), mThemeList);
        mGridTheme.setAdapter(mThemeAdapter);
        mGridTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> list, View v, int position, long id) {
               TravelDateTheme item = (TravelDateTheme)((Adapter)list.getAdapter()).getItem(position);
               // Themes are opened by their tag rather than by an id.
               TravelDateThemeAct.callMe(TravelSightThemeAct.this, item.getTag());
            }
        });
        this.findViewById(R.id.lay_more_travel_theme).setOnClickListener(this);
        
        // Both loads are started back to back; neither waits on the other, and each has its own
        // progress bar and empty label.
        loadTravelSight();
        loadThemeData();
    }



    @Override
    public void onClick(View v) {
       // Shared handler for the back button, the search stub and both "more" rows; other ids are
       // ignored.
       switch(v.getId()){
       case R.id.btn_back:
           finish();
           break;
       case R.id.tv_fake_search:
           TravelSightListAct.callMeForSearch(this);
           break;
       case R.id.lay_more_travel_sight:
           TravelSightListAct.callMe(this);
           break;
       case R.id.lay_more_travel_theme:
           TravelDateThemeListAct.callMe(this);
           break;
       default:
           break;
       }
    }
    
    /**
     * Fetches page 0 of sights with a page size of six for the sight grid, passing the user key as
     * the "ak" query parameter.
     */
    void loadTravelSight(){
        String url = "https://api.travelapp.example/v2/sightseeing";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String userkey = UserPreference.getUserKey(getApplicationContext());
        builder.appendQueryParameter("ak", userkey);
        builder.appendQueryParameter("pageIndex", String.valueOf(0));
        builder.appendQueryParameter("pageSize", String.valueOf(6));

        BasicRequest<SightListResponse> request = new BasicRequest<SightListResponse>(
                Method.GET, builder.toString(), SightListResponse.class,
                new Response.Listener<SightListResponse>() {
                    public void onResponse(SightListResponse response) {
                        // The progress bar is hidden before the response check, so it disappears
                        // even when handleResponse rejects the response.
                        pBar_sight.setVisibility(View.INVISIBLE);
                        if (AppUtils
                                .handleResponse(getApplicationContext(), response)) {
                            // Cleared only after the response passes handleResponse, so a rejected
                            // reply leaves the previous sights on screen.
                            mSightList.clear();
                            List<Sight> tempList = response.getData()
                                    .getSightseeings();
                            // A null or empty sight list leaves mSightList empty, which shows the
                            // no-sight label below.
                            if (tempList != null && tempList.size() > 0) {
                                mSightList.addAll(tempList);
                            }
                            // The adapter must be told after the list changes, since it reads the
                            // same list object.
                            mSightAdapter.notifyDataSetChanged();
                            if (mSightList.isEmpty()) {
                                tv_no_sight.setVisibility(View.VISIBLE);
                            } else {
                                // INVISIBLE rather than GONE keeps the label's space in the
                                // layout.
                                tv_no_sight.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a request error only a generic message is shown; the grid keeps
                        // whatever it held.
                        AppUtils.showGenericError(getApplicationContext());
                        pBar_sight.setVisibility(View.INVISIBLE);
                    }
                });
        // Each load gets its own tag, the class name followed by the method name.
        this.addRequest(request, TAG+"loadTravelSight");
    }
    
    
    /**
     * Fetches up to twenty travel date themes from page 0 for the theme grid, using the same "ak"
     * user key.
     */
    void loadThemeData() {
        String url = "https://api.travelapp.example/yue_you/tag";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String userkey = UserPreference.getUserKey(this);
        builder.appendQueryParameter("ak", userkey);
        builder.appendQueryParameter("pageIndex", String.valueOf(0));
        builder.appendQueryParameter("pageSize", String.valueOf(20));

        // Unlike the sight load, this request hands the status code and message to the listener
        // separately from the parsed body.
        BasicDataRequest<TravelDateThemeList> request = new BasicDataRequest<TravelDateThemeList>(Method.GET,
                builder.toString(), TravelDateThemeList.class, new CodeListener<TravelDateThemeList>() {

                    @Override
                    public void onCodeResponse(int code, String message,
                            TravelDateThemeList response) {
                        // handleResponseStatus decides from code and message alone whether to use
                        // the body; on rejection the theme list is left as it was.
                        if (AppUtils
                                .handleResponseStatus(getApplicationContext(), code, message)) {
                            mThemeList.clear();
                            List<TravelDateTheme> tempList = response.getTag();
                            if (tempList != null && tempList.size() > 0) {
                                mThemeList.addAll(tempList);
                            }
                            mThemeAdapter.notifyDataSetChanged();
                            if (mThemeList.isEmpty()) {
                                tv_no_theme.setVisibility(View.VISIBLE);
                            } else {
                                tv_no_theme.setVisibility(View.INVISIBLE);
                            }
                        }
                        // Hidden after the status check but outside it, so the bar goes away
                        // whether or not the reply was accepted.
                        pBar_theme.setVisibility(View.INVISIBLE);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.showGenericError(getApplicationContext());
                        pBar_theme.setVisibility(View.INVISIBLE);
                    }
                });
        this.addRequest(request, TAG+"loadThemeData");
    }

}
