/*
 * Shows the travel date list for one city: start() puts the city name in the intent, and onCreate
 * passes it to a TravelDateListFrag added to content_frame.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.garbetix.app.frag.TravelDateListFrag;

public class CityTravelDateAct extends BaseActivity {
	/**
	 * Prefix for the fragment tag, so the tag is unique to this activity.
	 */
	private final String tagPrefix = CityTravelDateAct.class.getCanonicalName();
	
	public static void start(Activity from, String city) {
		Intent intent = new Intent(from, CityTravelDateAct.class);
		intent.putExtra("city", city);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_city_travel_date);
		
		// The fragment is added only on first creation, because after recreation the fragment
		// manager restores the existing one and a second would stack on top of it.
		if (savedInstanceState == null) {
			String city = getIntent().getStringExtra("city");

			TravelDateListFrag frag = new TravelDateListFrag();
			frag.filterByCity(city);
			FragmentManager fm = getSupportFragmentManager();
			fm.beginTransaction().add(R.id.content_frame, frag, tagPrefix + "fragment").commitAllowingStateLoss();
		}
	}
}
