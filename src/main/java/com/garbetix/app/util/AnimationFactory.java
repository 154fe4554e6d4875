/*
 * Builds fresh vertical slide animations; each call returns a new instance, so two views never
 * share one.
 */
package com.garbetix.app.util;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides a bar in or out at the top or bottom of the screen, by its own height.
 */
public class AnimationFactory {

	private static final int DURATION = 300;

	private static Animation slide(float fromY, float toY) {
		// RELATIVE_TO_SELF makes 1 and -1 mean one full height of the view, and 0 its laid-out
		// place.
		TranslateAnimation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(DURATION);
		// Holds the end position, so a bar that slid out stays hidden; its layout and touch area
		// do not move.
		anim.setFillAfter(true);
		return anim;
	}

	public static Animation inFromTop() {
		return slide(-1f, 0f);
	}

	public static Animation outToTop() {
		return slide(0f, -1f);
	}

	public static Animation inFromBottom() {
		return slide(1f, 0f);
	}

	public static Animation outToBottom() {
		return slide(0f, 1f);
	}
}
