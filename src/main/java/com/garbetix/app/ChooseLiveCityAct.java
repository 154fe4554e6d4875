/*
 * Lets the user pick a city from a province-grouped expandable list and returns it to the caller,
 * which starts this screen through callMe for a result. loadData fetches the place tree over
 * Volley, replaces mList with the returned provinces, and refreshes CityAdapter. Tapping a child
 * puts the chosen Place under "data" and its province name under "province" in a RESULT_OK intent,
 * then finishes. A province whose sub-place list is empty shows itself as its single child, so it
 * can still be picked.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.model.Place;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CityResponse;

import java.util.ArrayList;
import java.util.List;

public class ChooseLiveCityAct extends BaseSessionAct {

	/**
	 * Prefix for the request tag passed to addRequest.
	 */
	private final String TAG = ChooseLiveCityAct.class.getName();
	private ExpandableListView expandListV = null;
	private CityAdapter mAdapter = null;
	private List<Place> mList = new ArrayList<Place>();
	
	public static void callMe(Activity act , int requestCode){
		 Intent intent = new Intent(act, ChooseLiveCityAct.class);
		 act.startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.choose_live_city);
		expandListV = (ExpandableListView) findViewById(R.id.expand_listview);
		mAdapter = new CityAdapter();
		expandListV.setAdapter(mAdapter);
		expandListV.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Place province = (Place) parent.getExpandableListAdapter().getGroup(
						groupPosition);
				Place city = (Place) parent.getExpandableListAdapter().getChild(
						groupPosition, childPosition);
				Intent intent = new Intent();
				intent.putExtra("data", city);
				intent.putExtra("province", province.getName());
				setResult(RESULT_OK,intent);
				finish();
				// Returning false after finishing tells the list the click was not consumed.
				return false;
			}
		});
		loadData();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				this.finish();
				break;
			default:
				break;
		}
	}
	
	private void loadData() {
		// The dialog is dismissed in both the success listener and the error listener.
		showLoadingDialog();
		BasicRequest<CityResponse> request = new BasicRequest<CityResponse>(
				"https://api.tripmate.example/city",
				CityResponse.class,
				new Response.Listener<CityResponse>() {

					@Override
					public void onResponse(CityResponse response) {
						dismissLoadingDialog();
						// Only a response that handleResponse accepts updates the list, and a null
						// or empty city list keeps the old entries.
						if (AppUtils.handleResponse(getApplicationContext(),response)) {
							List<Place> tempList = response.getData().getCity();
							if (tempList != null && tempList.size() > 0) {
								mList.clear();
								mList.addAll(tempList);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
					}
				});
		addRequest(request, TAG+"loadData");
	}
	
	class CityItemHolder {
		public TextView tv_content;
		public TextView tv_indictor;

	}

	class CityAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mList != null ? mList.size() : 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A province with null places gets 0 children, one with an empty list gets 1, and
			// otherwise the count is the list size; for example, 3 sub-places give 3.
			Place group = mList.get(groupPosition);
			int childCount = 0;
			if (group != null && group.getPlaces() != null) {
				childCount = group.getPlaces().size();
				if (childCount == 0) {// 没有下级地点时，自身作为唯一子项
					childCount = 1;
				}
			}
			return childCount;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Mirrors getChildrenCount: an empty sub-list returns the province itself at position
			// 0, and a null sub-list or null province returns null.
			Place place = mList.get(groupPosition);
			Object obj = place;
			if (place != null && place.getPlaces() != null) {
				int count = place.getPlaces().size();
				if (count != 0) {
					obj = place.getPlaces().get(childPosition);
				}
			} else {
				obj = null;
			}
			return obj;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Joins the decimal digits of both positions; for example, group 2 with child 5 gives
			// 25.
			String idStr = new StringBuilder(String.valueOf(groupPosition)).append(childPosition).toString();
			return Long.parseLong(idStr);
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
			CityItemHolder holder;
			if (convertView == null) {
				holder = new CityItemHolder();
				convertView = LayoutInflater.from(ChooseLiveCityAct.this)
						.inflate(R.layout.city_list_group, parent, false);
				holder.tv_indictor = (TextView) convertView.findViewById(R.id.tv_indictor);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (CityItemHolder) convertView.getTag();
			}
			Place group = (Place) getGroup(groupPosition);
			holder.tv_content.setText(group.getName());
			// The indicator's selected state mirrors whether the group is expanded.
			if (isExpanded) {
				holder.tv_indictor.setSelected(true);
			} else {
				holder.tv_indictor.setSelected(false);
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			TextView tv;
			if (convertView == null) {
				convertView = LayoutInflater.from(ChooseLiveCityAct.this)
						.inflate(R.layout.city_list_child, parent, false);
				tv = (TextView) convertView.findViewById(R.id.tv_content);
				// The tag holds the TextView itself, since a child row has only one field to
				// update.
				convertView.setTag(tv);
			} else {
				tv = (TextView) convertView.getTag();
			}
			Place child = (Place) getChild(groupPosition, childPosition);
			tv.setText(child.getName());
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Returning true lets the child click listener fire for every child.
			return true;
		}
	}
}
