package com.garbetix.app.widget;

import android.content.Context;
import android.view.View;

/**
 * The sort menu of the circle post list: the travel date popup's three items (latest published,
 * latest replied, hot), with "latest published" selected first, dropped below its anchor.
 */
public class CircleDynamicPopup extends TravelDatePopup {

	public CircleDynamicPopup(Context context) {
		super(context);
		// No listener is set yet, so this only moves the selection.
		preformOnItemClick(0);
	}

	public void show(View anchor) {
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		show(anchor, location[0], location[1] + anchor.getHeight());
	}
}
