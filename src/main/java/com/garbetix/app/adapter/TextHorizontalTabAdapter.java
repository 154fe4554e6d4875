/*
 * Supplies a HorizontalTabSource with two fixed, centred TextViews built once in the constructor.
 * Every view and item call returns the same instance for a position. Text set through getTab
 * therefore shows in the tab strip directly, and any position other than 0 or 1 throws.
 */
package com.garbetix.app.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbetix.app.inter.HorizontalTabSource;

/**
 * The two count tabs of a profile: 0 the follows, 1 the fans. The host sets the counts on the
 * tabs' text views; the tabs are not selectable.
 */
public class TextHorizontalTabAdapter implements HorizontalTabSource {

	private TextView[] tabs = new TextView[2];

	public TextHorizontalTabAdapter(Context context) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = new TextView(context);
			tabs[i].setGravity(Gravity.CENTER);
		}
	}

	public TextView getTab(int position) {
		return tabs[position];
	}

	@Override
	public int getCount() {
		return tabs.length;
	}

	@Override
	public long getTabItemId(int position) {
		// The position serves as the id because the two tabs never change.
		return position;
	}

	@Override
	public Object getTabItem(int position) {
		return tabs[position];
	}

	@Override
	public View getTabView(int position, View convertView, ViewGroup parent) {
		return tabs[position];
	}

	@Override
	public int getTabResId(int position) {
		return 0;
	}

	@Override
	public boolean canSelected() {
		return false;
	}
}
