/*
 * Click listener on the search button; each click calls the fragment's onSearch, which opens the
 * date search screen.
 */
package com.garbetix.app.frag;

import android.view.View;

final class TravelDateFragment$$ViewInjector$3 implements View.OnClickListener
{
	final TravelDateFragment fragment;

	TravelDateFragment$$ViewInjector$3(TravelDateFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		fragment.onSearch();
	}
}
