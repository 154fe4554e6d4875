/*
 * Click listener on the city-switch button; each click calls the fragment's onSwitchCity, which
 * opens the city chooser.
 */
package com.garbetix.app.frag;

import android.view.View;

final class TravelDateFragment$$ViewInjector$1 implements View.OnClickListener
{
	final TravelDateFragment fragment;

	TravelDateFragment$$ViewInjector$1(TravelDateFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		fragment.onSwitchCity();
	}
}
