/*
 * Opens WebAct with APPConstant.TRAVEL_DATE_FAQ_URL, passed in the intent under the url key.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;

import com.garbetix.app.util.APPConstant;

/**
 * The travel-date help page: a WebAct on the FAQ address.
 */
public class TravelDateFAQAct extends WebAct {

	public static void callMe(Activity act) {
		Intent intent = new Intent(act, TravelDateFAQAct.class);
		intent.putExtra("url", APPConstant.TRAVEL_DATE_FAQ_URL);
		act.startActivity(intent);
	}
}
