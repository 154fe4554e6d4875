/*
 * Shows nearby users on a screen that switches between a list fragment and a map fragment, both
 * fed from one user list held here. The filter button opens a dialog whose callback stores gender,
 * distance and time and then reloads from the first page. loadDataWhenAsked builds the paged query
 * from those fields plus the stored user key and location, and its response either replaces or
 * extends the list. onDataLoaded then hands that list and a success flag to whichever of the two
 * fragments the adapter returns.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.TabFragmentAdapter;
import com.garbetix.app.frag.NearbyFilterDialog;
import com.garbetix.app.frag.NearbyPeopleListFrag;
import com.garbetix.app.frag.NearbyPeopleMapFrag;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.UserListResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NearbyPeopleAct extends BaseSessionAct {
    
    private final String TAG = NearbyPeopleAct.class.getName();
    
    /**
     * Only one of these two toggle buttons is visible at a time: the one that switches to the view
     * not currently shown.
     */
    private Button btn_nearby_list;
    private Button btn_nearby_map;
    
    public static final int POSITION_LIST = 0;
    public static final int POSITION_MAP = 1;
    
    private NearbyFragmentAdapter mFragAdapter = null;
    private ViewGroup lay_container = null;
    
    private List<User> userList = new ArrayList<User>();
    /**
     * Index of the last page that returned users; -1 means nothing is loaded yet, so the next
     * request asks for page 0.
     */
    private int pageIndex = -1;
    
    /**
     * Gender is overwritten from NearbyFilterDialog.genderByGender on every load until the filter
     * dialog is confirmed; after that, filtered keeps the chosen value.
     */
    private int gender = 2;
    /**
     * Distance and time are only sent when positive, so a value of 0 leaves that query parameter
     * out.
     */
    private int distance = 20000;
    private int time = 0;
    private boolean filtered = false;
    
    /**
     * Built on the first filter click and reused, so its listener and initial gender are set only
     * once.
     */
    private NearbyFilterDialog filterDialog = null;
    
    
    public static void callMe(Activity act) {
        Intent intent = new Intent(act, NearbyPeopleAct.class);
        act.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_people);
        
        btn_nearby_list = (Button) findViewById(R.id.btn_nearby_list);
        btn_nearby_map = (Button) findViewById(R.id.btn_nearby_map);
        
        lay_container = (ViewGroup) findViewById(R.id.lay_container);
        
        mFragAdapter = new NearbyFragmentAdapter(getSupportFragmentManager());
        
        // The screen opens on the list view, so the list button is hidden and the map button shown
        // to match.
        mFragAdapter.switchTo(POSITION_LIST);
        
        btn_nearby_list.setVisibility(View.INVISIBLE);
        btn_nearby_map.setVisibility(View.VISIBLE);
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back: {
                finish();
                break;
            }
            case R.id.btn_nearby_filter: {
                if (filterDialog == null) {
                    filterDialog = new NearbyFilterDialog(new NearbyFilterDialog.Listener(){

                        @Override
                        public void onFilter(int gender, int distance, int time) {
                            // Store the chosen filter before reloading, because loadDataWhenAsked
                            // reads these fields to build the query.
                            NearbyPeopleAct.this.gender = gender;
                            NearbyPeopleAct.this.distance = distance;
                            NearbyPeopleAct.this.time = time;
                            NearbyPeopleAct.this.filtered = true;
                            // 点击确定按钮，重新加载数据
                            loadDataWhenAsked(true);
                        }
                        
                    });
                    
                    // The dialog's starting gender comes from genderByGender and is set only when
                    // the dialog is first created.
                    int gender = NearbyFilterDialog.genderByGender(this);
                    filterDialog.setGender(gender);
                }
                showDialogFragment(filterDialog);
                break;
            }
            case R.id.btn_nearby_map: {
                // Hide the pressed button, show the other one, then let the adapter swap the
                // fragment shown in lay_container.
                v.setVisibility(View.INVISIBLE);
                btn_nearby_list.setVisibility(View.VISIBLE);
                mFragAdapter.switchTo(POSITION_MAP);
                break;
            }
            case R.id.btn_nearby_list: {
                v.setVisibility(View.INVISIBLE);
                btn_nearby_map.setVisibility(View.VISIBLE);
                mFragAdapter.switchTo(POSITION_LIST);
                break;
            }
            default: {
                
            }
        }
    }
    
    /** 在有需要时加载数据 */
    public void loadDataWhenAsked(boolean isFromHeader) {
        // The loading dialog is dismissed in both the success callback and the error callback.
        showLoadingDialog();
        
        // A header reload resets paging, so the request asks for page 0 and the response clears
        // the list before adding. Otherwise the page after pageIndex is requested; for example,
        // pageIndex 2 asks for page 3.
        if (isFromHeader) {
            this.pageIndex = -1;
        }
        
        String url = "https://api.travelmate.example/user/nearby";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        
        String userkey = UserPreference.getUserKey(getApplicationContext());
        String latitudeStr = LocationPreference.getLatitude(getApplicationContext());
        String longitudeStr = LocationPreference.getLongitude(getApplicationContext());
        
        builder.appendQueryParameter("ak", userkey);
        builder.appendQueryParameter("lat", latitudeStr);
        builder.appendQueryParameter("lng", longitudeStr);
        
        builder.appendQueryParameter("pageIndex", String.valueOf(this.pageIndex+1));
        builder.appendQueryParameter("pageSize", String.valueOf(20));
        
        if (this.distance > 0) {
            builder.appendQueryParameter("distance", String.valueOf(distance));
        }
        
        // While no filter has been confirmed, the gender sent always follows genderByGender
        // instead of the initial value 2.
        if (!filtered) {
            gender = NearbyFilterDialog.genderByGender(this);
        }
        builder.appendQueryParameter("sex", String.valueOf(gender));
        if (this.time > 0) {
            builder.appendQueryParameter("time", String.valueOf(time));
        }
        
        BasicRequest<UserListResponse> request = new BasicRequest<UserListResponse>(builder.toString(), UserListResponse.class, new Response.Listener<UserListResponse>(){

            @Override
            public void onResponse(UserListResponse response) {
                dismissLoadingDialog();
                boolean isSuccess = false;
                if (AppUtils.handleResponse(getApplicationContext(), response)) {
                    isSuccess = true;
                    
                    // pageIndex is read when the response arrives, so a reload started by a header
                    // refresh clears the old users first.
                    if (NearbyPeopleAct.this.pageIndex == -1) {
                        NearbyPeopleAct.this.userList.clear();
                    }
                    
                    List<User> tempList = response.getData().getUsers();
                    // An empty or missing page leaves pageIndex unchanged, so the next load asks
                    // for the same page again. Only a non-empty page advances it.
                    if (tempList != null && tempList.size() > 0) {
                        NearbyPeopleAct.this.pageIndex++;
                        NearbyPeopleAct.this.userList.addAll(tempList);
                    }
                }
                
                // Runs on both outcomes; on failure the list keeps whatever it held before.
                onDataLoaded(isSuccess);
            }
            
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                AppUtils.showGenericError(getApplicationContext());
                onDataLoaded(false);
            }
            
            
        });
        
        addRequest(request, TAG);
        
    }
    
    /**
     * Returns the same list instance this activity clears and appends to, not a copy.
     */
    public List<User> getData() {
        return this.userList;
    }
    
    /**
     * Creates each tab's fragment inside lay_container: position 0 gives the list fragment and any
     * other position gives the map fragment.
     */
    class NearbyFragmentAdapter extends TabFragmentAdapter {

        public NearbyFragmentAdapter(FragmentManager fm) {
            super(fm, R.id.lay_container);
        }

        @Override
        public Fragment createFragment(int position) {
            Fragment frag;
            if (position == POSITION_LIST) {
                frag = new NearbyPeopleListFrag();
            } else {
                frag = new NearbyPeopleMapFrag();
            }
            
            return frag;
        }

        public int getCount() {
            return 2;
        }
        
    }
    
    /** 加载数据完成，可能成功，可能失败 */
    private void onDataLoaded(boolean isSuccess) {
        // Each fragment is notified only if the adapter returns one of the expected type; a null
        // result is skipped.
        Fragment fragList = mFragAdapter.getFragment(POSITION_LIST);
        if (fragList != null && fragList instanceof NearbyPeopleListFrag) {
            ((NearbyPeopleListFrag) fragList).onDataLoaded(isSuccess, userList);
        }
        
        Fragment fragMap = mFragAdapter.getFragment(POSITION_MAP);
        if (fragMap != null && fragMap instanceof NearbyPeopleMapFrag) {
            ((NearbyPeopleMapFrag) fragMap).onDataLoaded(isSuccess, userList);
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Pause and resume are reported to the analytics agent along with the activity lifecycle.
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
