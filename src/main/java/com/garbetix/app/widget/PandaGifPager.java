/*
 * Same loading, cache and grid as the panda set, but from the gif directory; its static
 * findEmoticon hides the parent's, so the class named in the call decides which set is searched.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.garbetix.app.model.Emoticon;

/**
 * The animated emoticon set, read from assets/gif like the panda set; a chat message holding one
 * of these names is shown as the animation.
 */
public class PandaGifPager extends PandaEmoticonPager {

	public PandaGifPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The animated emoticon with this name ("[name]"), or null.
	 */
	public static Emoticon findEmoticon(Context context, String name) {
		return findInSet(context, "gif", name);
	}

	@Override
	String assetDir() {
		return "gif";
	}
}
