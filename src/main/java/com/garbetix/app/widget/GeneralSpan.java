/*
 * ClickableSpan that holds the text it covers and a listener; a tap passes that text to the
 * listener, and drawing uses the stored colour with underline turned off.
 */
package com.garbetix.app.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Clickable span over a tag or topic: drawn in its colour without underline, and reports its
 * text when tapped.
 */
public class GeneralSpan extends ClickableSpan {

	public interface GeneralClickListener {
		public void onTextClick(CharSequence text);
	}

	private CharSequence text;
	private GeneralClickListener listener;
	/**
	 * Default for the two-argument constructor; the three-argument one overwrites it.
	 */
	protected int color = Color.parseColor("#ffa72c");

	public GeneralSpan(CharSequence text, GeneralClickListener listener) {
		this.text = text;
		this.listener = listener;
	}

	public GeneralSpan(CharSequence text, GeneralClickListener listener, int color) {
		this(text, listener);
		this.color = color;
	}

	@Override
	public void onClick(View widget) {
		if (listener != null) {
			listener.onTextClick(text);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// super sets the link colour and underline first; both are then replaced, so the span is
		// never underlined.
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
		ds.setColor(color);
	}
}
