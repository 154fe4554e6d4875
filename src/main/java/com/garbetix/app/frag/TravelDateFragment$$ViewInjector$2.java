/*
 * Click listener on the publish button; each click calls the fragment's onPublishDate, which opens
 * the publish screen.
 */
package com.garbetix.app.frag;

import android.view.View;

final class TravelDateFragment$$ViewInjector$2 implements View.OnClickListener
{
	final TravelDateFragment fragment;

	TravelDateFragment$$ViewInjector$2(TravelDateFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(View view)
	{
		fragment.onPublishDate();
	}
}
