/*
 * Lets the user pick a city and returns it to the caller. It loads the list from
 * APPConstant.URL_CITY_LIST into the cities list that CityAdapter reads. When a child is clicked,
 * it sets a RESULT_OK intent carrying the chosen Place under data and its group's name under
 * province, then finishes. Both start methods use startActivityForResult with the caller's reqId,
 * from an activity or from a support fragment, so the result returns to whichever one started it.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.model.Place;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CityResponse;

import java.util.ArrayList;
import java.util.List;

public class ChooseCityAct extends BaseSessionAct {

    /**
     * The class name, extended with a suffix to tag the city request.
     */
    private final String requestTag = ChooseCityAct.class.getName();

    public static void start(
            Activity context,
            int reqId) {
        Intent intent = new Intent(context, ChooseCityAct.class);
        context.startActivityForResult(intent, reqId);
    }

    public static void start(
            android.support.v4.app.Fragment fragment,
            int reqId) {
        Intent intent = new Intent(fragment.getActivity(), ChooseCityAct.class);
        fragment.startActivityForResult(intent, reqId);
    }

    private ExpandableListView cityListView = null;
    CityAdapter cityAdapter = null;
    /**
     * Shared with CityAdapter, which reads it directly; in this class only loadCities changes it.
     */
    List<Place> cities = new ArrayList<Place>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        // Registration (RegisterAct, ThirdRegisterAct) picks the city before there is a session.
        setLoginRequired(false);
        cityListView = (ExpandableListView)findViewById(R.id.list);
        cityAdapter = new CityAdapter(this);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // For a group without cities, getChild returns the group itself, so data and
                // province then describe the same place.
                Place province = (Place) parent.getExpandableListAdapter().getGroup(groupPosition);
                Place city = (Place) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                Intent intent = new Intent();
                intent.putExtra("data", city);
                intent.putExtra("province" ,province.getName());
                setResult(Activity.RESULT_OK, intent);
                finish();
                return false;
            }
        });
        loadCities();
    }

    /**
     * The list is replaced only when the accepted response holds at least one city. An empty or
     * null list, a rejected status or a network error leaves the current list unchanged; on a
     * first load it stays empty.
     */
    private void loadCities() {
        showLoading();
        BasicRequest<CityResponse> request = new BasicRequest<>(
                APPConstant.URL_CITY_LIST,
                CityResponse.class,
                new Response.Listener<CityResponse>() {

                    @Override
                    public void onResponse(CityResponse response) {
                        hideLoading();
                        if (AppUtils.handleResponse(getApplicationContext(), response)) {
                            List<Place> data = response.getData().getCity();
                            if (data != null && data.size() > 0) {
                                cities.clear();
                                cities.addAll(data);
                                cityAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        AppUtils.showGenericError(getApplicationContext());
                    }
                });
        // The request is tagged with the class name plus loadData.
        addRequest(request, requestTag + "loadData");
    }
}
