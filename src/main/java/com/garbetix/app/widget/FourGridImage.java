/*
 * A horizontal LinearLayout only; its cells come from its children in the layout XML, and it adds
 * no behaviour of its own.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Strip of up to four photo cells, the cover of an album row; the cells are its children in the
 * layout.
 */
public class FourGridImage extends LinearLayout {

	public FourGridImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}
}
