/*
 * Clickable text run that hands its stored name to a listener on tap and draws without the default
 * link styling.
 */
package com.garbetix.app.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NameSpan extends ClickableSpan {

	public interface NameClickListener {
		public void onNameClick(CharSequence name);
	}
	
	private CharSequence name;

	public NameSpan(CharSequence name, NameClickListener listener) {
		this.name = name;
		this.listener = listener;
	}

	private NameClickListener listener = null;

	@Override
	public void onClick(View widget) {
		// A null listener makes the tap do nothing.
		if (listener != null) {
			listener.onNameClick(name);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Runs first so its link colour and underline get overridden below.
		super.updateDrawState(ds);

		// 去掉下划线，设置文字颜色
		ds.setUnderlineText(false);
		ds.setColor(Color.parseColor("#ffa72c"));

	}
}
