/*
 * A clickable span for topic names that uses GeneralSpan's behaviour with its own fixed colour.
 */
package com.garbetix.app.widget;

import android.graphics.Color;

public class TopicSpan extends GeneralSpan{

	public TopicSpan(CharSequence name, GeneralClickListener l) {
		super(name, l);
		color = Color.parseColor("#1dc780");
	}
	
}
