/*
 * Shows a grid of circles fetched from the server and routes taps onward. onCreate hands mList to
 * a CircleGridAdapter and then calls loadCircleData, whose Volley callback refills that same list
 * and notifies the adapter. Tapping a cell opens CircleDynamicListAct for that circle, and the
 * search text view opens SearchDynamicAct.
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

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.CircleGridAdapter;
import com.garbetix.app.model.Circle;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CircleListResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CircleFilterAct extends BaseSessionAct implements AdapterView.OnItemClickListener, View.OnClickListener{

	private final String TAG = CircleFilterAct.class.getName();
	
	private GridView mGridV = null;
	private CircleGridAdapter mAdapter = null;
	/**
	 * Filled in place by the request callback, which clears it, adds the new items and then
	 * notifies mAdapter, the adapter it was handed to.
	 */
	private List<Circle> mList = new ArrayList<Circle>();

	public static void callMe(Activity act) {
		Intent intent = new Intent(act, CircleFilterAct.class);
		act.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_filter);
		findViewById(R.id.tv_fake_search).setOnClickListener(this);
		mGridV = (GridView) findViewById(R.id.grid_view);
		mAdapter = new CircleGridAdapter(this, mList, true);
		mGridV.setAdapter(mAdapter);
		mGridV.setOnItemClickListener(this);
		loadCircleData();
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_fake_search:
                SearchDynamicAct.start(this);
                break;
        }
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is read from the adapter the grid holds, here mAdapter, so position indexes
		// mList.
		Circle item = (Circle) ((Adapter) parent.getAdapter()).getItem(position);
		CircleDynamicListAct.callMe(this, item);
	}
	
	/**
	 * Requests a single page, pageIndex 0 with pageSize 20, keyed by the stored user key, and
	 * never asks for later pages. The loading dialog shown here is dismissed in both the success
	 * and the error callback.
	 */
	void loadCircleData() {
		showLoadingDialog();
		Uri.Builder builder = Uri.parse("https://api.travelapp.example/quan").buildUpon();
		String userkey = UserPreference.getUserKey(getApplicationContext());
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("pageIndex", String.valueOf(0));
		builder.appendQueryParameter("pageSize", String.valueOf(20));
		BasicRequest<CircleListResponse> request = new BasicRequest<CircleListResponse>(
				Method.GET, builder.toString(), CircleListResponse.class,
				new Response.Listener<CircleListResponse>() {
					@Override
					public void onResponse(CircleListResponse response) {
						dismissLoadingDialog();
						if (AppUtils.handleResponse(getApplicationContext(), response)) {
							List<Circle> list = response.getData().getQuan();
							// A null or empty result leaves the grid's current items untouched
							// instead of clearing them.
							if (list != null && !list.isEmpty()) {
								mList.clear();
								mList.addAll(list);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
					}
				});
		// The request tag joins the class name with the method name before it is handed to
		// addRequest.
		addRequest(request, TAG+"loadCircleData");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
