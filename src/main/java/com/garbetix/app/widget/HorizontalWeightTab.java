/*
 * Rebuilds all its children from a HorizontalTabSource on each bindTabSource call. Each tab gets
 * zero width and weight 1, so n tabs each take 1/n of the row. Selection lives in the child views'
 * selected flag, and the listener field is read at tap time, so it may be set before or after
 * binding.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garbetix.app.inter.HorizontalTabSource;

/**
 * Row of tabs sharing the width equally, built from a tab source; a tap selects the tab when the
 * source allows selection and reports its position.
 */
public class HorizontalWeightTab extends LinearLayout {

	public interface OnTabClickListener {
		void onTabClick(int position);
	}

	private OnTabClickListener listener = null;

	public HorizontalWeightTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public void setOnTabClickListener(OnTabClickListener listener) {
		this.listener = listener;
	}

	public void bindTabSource(final HorizontalTabSource source) {
		removeAllViews();
		for (int i = 0; i < source.getCount(); i++) {
			final int position = i;
			View tab = source.getTabView(i, null, this);
			// A resource id of 0 means no background is set, and the tab view keeps its own.
			if (source.getTabResId(i) != 0) {
				tab.setBackgroundResource(source.getTabResId(i));
			}
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (source.canSelected()) {
						// Walks every current child and selects only the tapped position; when
						// canSelected is false the flags stay as they are, but the listener is
						// still called.
						for (int j = 0; j < getChildCount(); j++) {
							getChildAt(j).setSelected(j == position);
						}
					}
					if (listener != null) {
						listener.onTabClick(position);
					}
				}
			});
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
	}
}
