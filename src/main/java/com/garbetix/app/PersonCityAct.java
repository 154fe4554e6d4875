/*
 * Lets the user pick a new home city and save it to the server. The caller passes the current
 * province and city, which are shown until something else is chosen. Tapping the city row opens
 * ChooseLiveCityAct for a result. The returned city name and place id are kept in fields that
 * updateInfo later sends through UpdateUserInfoTask. When the update succeeds, the new city name
 * is broadcast and the screen closes.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garbetix.app.model.Place;
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.task.UpdateUserInfoTask;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.VolleyEntry;

import java.util.ArrayList;
import java.util.List;

public class PersonCityAct extends BaseSessionAct {

	private TextView tv_city = null;
	
	/**
	 * Read once from the launch intent; used for the first display and, for oldCity, to detect
	 * "nothing changed".
	 */
	private String oldCity,oldProvince;
	/**
	 * Set only in onActivityResult, so they stay null/0 until the user picks a city, and
	 * updateInfo then refuses to send.
	 */
	private String city;
	private int cityId;
	
	/**
	 * Request code that onActivityResult matches so that results for other requests are ignored.
	 */
	private final int CODE_CITY = 9;
	
	public static void callMe(Activity act,String province,String city) {
		Intent intent = new Intent(act,PersonCityAct.class);
		intent.putExtra("province", province);
		intent.putExtra("city",city);
		act.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_city);
		tv_city = (TextView) findViewById(R.id.tv_city);
		oldProvince = getIntent().getStringExtra("province");
		oldCity = getIntent().getStringExtra("city");
		// Province and city are joined with no separator, the same way onActivityResult formats a
		// picked city.
		tv_city.setText(oldProvince + oldCity);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.lay_city:
			ChooseLiveCityAct.callMe(PersonCityAct.this, CODE_CITY);
			break;
		case R.id.btn_save:
			updateInfo();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick leaves the earlier choice and the label unchanged.
		if(resultCode == Activity.RESULT_OK && requestCode == CODE_CITY) {
			String province = data.getStringExtra("province");
			Place place = (Place) data.getSerializableExtra("data");
			city = place.getName();
			cityId = place.getId();
			// When the city name equals the province name, it is shown once instead of twice in a
			// row.
			if(city.equals(province)) {
				tv_city.setText(city);
			} else {
				tv_city.setText(province + city);
			}
		}
	}
	
	/**
	 * Called when UpdateUserInfoTask finishes; it first closes the loading dialog opened in
	 * updateInfo.
	 */
	private final TaskListener listener = new TaskListener() {

		@Override
		public void onResult(boolean isSuccess,Bundle bundle) {
			dismissLoadingDialog();
			if(isSuccess) {
				Intent intent = new Intent("com.garbetix.app_action_city_updated");
				// The action string doubles as the extra key, and receivers read the new city name
				// under it.
				intent.putExtra("com.garbetix.app_action_city_updated", city);
				sendBroadcast(intent);
				AppUtils.showToast(getApplicationContext(), R.string.city_updated);
				finish();
			} else {
				AppUtils.showGenericError(getApplicationContext());
			}
		}
		
	};
	
	private void updateInfo() {
		// Only the city name is compared with the original, so picking a different place with the
		// same name counts as unchanged.
		if(TextUtils.isEmpty(city) || city.equals(oldCity)) {
			AppUtils.showToast(getApplicationContext(), R.string.nothing_changed);
		} else {
			showLoadingDialog();
			List<VolleyEntry<String, String>> params = new ArrayList<VolleyEntry<String,String>>();
			params.add(new VolleyEntry<String, String>("city", city));
			// The place id is sent as a decimal string alongside the name.
			params.add(new VolleyEntry<String, String>("place_id", String.valueOf(cityId)));
			new UpdateUserInfoTask(getApplicationContext(), listener, params).execute();
		}
	}
}
