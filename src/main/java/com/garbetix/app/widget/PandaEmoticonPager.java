/*
 * Turns the files of an asset directory into Emoticon entries and caches the list per directory in
 * a static map shared by all instances and subclasses. ensureLoaded builds a BaseEmoticonPanel
 * from that list on first call and adds its grid as the only child. The emoticon listener is
 * stored and also passed to the panel once it exists, so it may be set before or after loading.
 * Subclasses choose another directory by overriding assetDir.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.garbetix.app.inter.EmoticonListener;
import com.garbetix.app.model.Emoticon;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The panda emoticon set: every image under assets/panda, named "[file name]" (without the
 * extension), shown in one grid. The sets are read once per process.
 */
public class PandaEmoticonPager extends FrameLayout implements ChatEmoticonPager.AbsEmoticonPager {

	/**
	 * Keyed by directory name and written only inside the synchronized loadSet.
	 */
	private static Map<String, List<Emoticon>> sets = new HashMap<String, List<Emoticon>>();

	private EmoticonListener listener = null;
	private BaseEmoticonPanel panel = null;

	public PandaEmoticonPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	static synchronized List<Emoticon> loadSet(Context context, String dir) {
		List<Emoticon> set = sets.get(dir);
		if (set == null) {
			set = new ArrayList<Emoticon>();
			try {
				String[] files = context.getAssets().list(dir);
				// Sorted by file name so the grid order is the same on every run.
				Arrays.sort(files);
				for (String file : files) {
					int dot = file.lastIndexOf('.');
					Emoticon emoticon = new Emoticon();
					emoticon.setPath(dir + "/" + file);
					// Example: "smile.png" becomes "[smile]"; a name with no dot, or whose only
					// dot is first like ".png", keeps the whole file name.
					emoticon.setName("[" + (dot > 0 ? file.substring(0, dot) : file) + "]");
					set.add(emoticon);
				}
			} catch (Exception e) {
				LogUtil.logException(e);
			}
			// Cached even when listing threw, so the error is logged once and later calls get the
			// partial or empty list.
			sets.put(dir, set);
		}
		return set;
	}

	static Emoticon findInSet(Context context, String dir, String name) {
		// Linear search over the cached list, which is loaded first if dir has not been read yet.
		for (Emoticon emoticon : loadSet(context, dir)) {
			if (emoticon.getName().equals(name)) {
				return emoticon;
			}
		}
		return null;
	}

	/**
	 * The panda emoticon with this name ("[name]"), or null.
	 */
	public static Emoticon findEmoticon(Context context, String name) {
		return findInSet(context, "panda", name);
	}

	/**
	 * Edge of a panda emoticon drawn in text, in pixels (35dp).
	 */
	public static int dpToPx(Context context) {
		return AppUtils.dpToPx(context, 35);
	}

	String assetDir() {
		return "panda";
	}

	@Override
	public void ensureLoaded() {
		if (panel == null) {
			panel = new BaseEmoticonPanel(getContext(), loadSet(getContext(), assetDir()));
			panel.setListener(listener);
			addView(panel.getGrid());
		}
	}

	@Override
	public View getRealView() {
		return this;
	}

	@Override
	public void setEmoticonListener(EmoticonListener listener) {
		this.listener = listener;
		if (panel != null) {
			panel.setListener(listener);
		}
	}
}
