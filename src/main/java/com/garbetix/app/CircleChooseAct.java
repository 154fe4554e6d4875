/*
 * Lets the user pick one circle from a grid and then publish a cached travel note into it.
 * onCreate starts loading page 0 of up to 20 circles and reads the note cache bean. Tapping a grid
 * item records its id and moves the highlight from the previously tapped item. The OK button
 * writes that id into the cached bean, starts TravelNoteTask, sends the dynamic-send intent and
 * closes the activity. An id of 0 means nothing has been chosen yet.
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.CircleGridAdapter;
import com.garbetix.app.model.Circle;
import com.garbetix.app.model.TravelNoteCacheBean;
import com.garbetix.app.preference.TravelNoteCache;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.TravelNoteTask;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CircleListResponse;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择圈子
 * 
 *
 */
public class CircleChooseAct extends BaseSessionAct implements
		AdapterView.OnItemClickListener {

	/**
	 * Takes no extras; the note comes from the cache and the circles from the network.
	 */
	public static void callMe(Activity act) {
		Intent i = new Intent(act, CircleChooseAct.class);
		act.startActivity(i);
	}

	private GridView mGridV = null;
	private CircleGridAdapter mAdapter = null;
	private List<Circle> mList = new ArrayList<Circle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_choose);

		mGridV = (GridView) findViewById(R.id.grid_view);
		mAdapter = new CircleGridAdapter(this, mList, false);
		mGridV.setAdapter(mAdapter);

		mGridV.setOnItemClickListener(this);

		loadCircleData();

		// Read once here; onClick expects it to be set before OK is pressed.
		cacheBean = TravelNoteCache.get(getApplicationContext());
	}

	/**
	 * Handles the back and OK buttons.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		case R.id.btn_ok:
			// circleId stays 0 until a grid item is tapped, so 0 is treated as no choice, and a
			// toast asks the user to pick one.
			if (circleId != 0) {
				AppUtils.showToast(getApplicationContext(), R.string.publishing);
				// The chosen circle id is stored as the bean's note id before the task starts, so
				// the task works with it.
				cacheBean.setNoteId(circleId);
				new TravelNoteTask(getApplicationContext(), cacheBean)
						.execute();

				// The task is given the application context, so finishing this activity right
				// after does not take the task's context away.
				Intent i = new Intent("com.garbetix.app_action_dynamic_send");
				startIntent(i);

				finish();
			} else {
				AppUtils.showToast(getApplicationContext(),
						R.string.circle_choose);
			}
			break;
		}

	}

	/**
	 * -1 and null mean nothing is highlighted yet, so the first tap calls disableItem(-1, null).
	 */
	private int lastPosition = -1;
	private View lastView = null;
	private int circleId;
	private TravelNoteCacheBean cacheBean = null;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the item that is already highlighted does nothing, so a choice cannot be toggled
		// off.
		if (position != lastPosition) {
			Circle item = (Circle) ((Adapter) parent.getAdapter())
					.getItem(position);
			circleId = item.getId();
			// Example: after tapping position 2 and then 5, this runs disableItem(2, view2), then
			// enableItem(5, view5), and lastPosition becomes 5.
			mAdapter.disableItem(lastPosition, lastView);
			mAdapter.enableItem(position, view);
			lastPosition = position;
			lastView = view;
		}
	}

	/**
	 * Same request as the circle page, page 0 with up to 20 items. A null or empty result leaves
	 * the grid as it was.
	 */
	void loadCircleData() {
		showLoadingDialog();
		Uri.Builder builder = Uri.parse("https://api.travelapp.example/quan").buildUpon();
		String userkey = UserPreference.getUserKey(getApplicationContext());
		builder.appendQueryParameter("ak", userkey);
		builder.appendQueryParameter("pageIndex", String.valueOf(0));
		builder.appendQueryParameter("pageSize", String.valueOf(20));

		BasicRequest<CircleListResponse> request = new BasicRequest<CircleListResponse>(
				Request.Method.GET, builder.toString(),
				CircleListResponse.class,
				new Response.Listener<CircleListResponse>() {

					@Override
					public void onResponse(CircleListResponse response) {
						dismissLoadingDialog();
						if (AppUtils.handleResponse(getApplicationContext(),
								response)) {
							List<Circle> list = response.getData().getQuan();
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

		addRequest(request, "loadCircleData");
	}

	/**
	 * Pause and resume are reported to the analytics agent in matching pairs.
	 */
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
