/*
 * Keeps three emoticon set views and three tab views in matching arrays, so index i of one always
 * pairs with index i of the other. A tab click selects its index, which shows that set and hides
 * the others, and then asks the now-current set to load. Calling ensureLoaded from outside reaches
 * the current set only.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garbetix.app.R;
import com.garbetix.app.inter.EmoticonListener;

/**
 * The chat bar's emoticon panel: the plain, panda and animated sets, one shown at a time and
 * picked by the tab row under them. A set loads when it is first shown.
 */
public class ChatEmoticonPager extends LinearLayout implements View.OnClickListener {

	/**
	 * One emoticon set's view.
	 */
	public interface AbsEmoticonPager {
		void ensureLoaded();

		View getRealView();

		void setEmoticonListener(EmoticonListener listener);
	}

	private AbsEmoticonPager[] pagers;
	private View[] tabs;
	private int current = 0;

	public ChatEmoticonPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.chat_emoticon_pager, this);
		// This order must match the tabs array below, because select pairs pagers[i] with tabs[i].
		// The cast fails if a layout view is not an AbsEmoticonPager.
		pagers = new AbsEmoticonPager[] { (AbsEmoticonPager) findViewById(R.id.base_emoticon_pager),
				(AbsEmoticonPager) findViewById(R.id.panda_emoticon_pager),
				(AbsEmoticonPager) findViewById(R.id.gif_emoticon_pager) };
		tabs = new View[] { findViewById(R.id.tab_base_emoticon), findViewById(R.id.tab_panda_emoticon),
				findViewById(R.id.tab_gif_emoticon) };
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
		// Shows the first set without loading it; loading waits for ensureLoaded or a tab click.
		select(0);
	}

	private void select(int index) {
		current = index;
		for (int i = 0; i < pagers.length; i++) {
			pagers[i].getRealView().setVisibility(i == index ? View.VISIBLE : View.GONE);
			tabs[i].setSelected(i == index);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (tabs[i] == v) {
				select(i);
				ensureLoaded();
			}
		}
	}

	public void ensureLoaded() {
		pagers[current].ensureLoaded();
	}

	public void setEmoticonListener(EmoticonListener listener) {
		for (AbsEmoticonPager pager : pagers) {
			pager.setEmoticonListener(listener);
		}
	}
}
