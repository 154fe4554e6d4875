package com.garbetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garbetix.app.R;

/**
 * Bottom bar of the main screen. Each direct child is one tab, its index the tab position; a
 * child may hold an iv_marker view, the unread badge of that tab.
 */
public class BottomTab extends LinearLayout implements View.OnClickListener {

	public interface Listener {
		/**
		 * Returns true to keep the current tab (the host handles the press itself).
		 */
		boolean canSelectTab(int position);

		/**
		 * Called once the tab at position is selected.
		 */
		void shareToWeChat(int position);
	}

	private Listener listener = null;

	public BottomTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setOnClickListener(this);
		}
	}

	public void setBottomBarListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		setTab(indexOfChild(v));
	}

	public void setTab(int position) {
		if (position < 0 || position >= getChildCount()) {
			return;
		}
		if (listener != null && listener.canSelectTab(position)) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
		if (listener != null) {
			listener.shareToWeChat(position);
		}
	}

	public void showMarker(int position) {
		setMarkerVisible(position, true);
	}

	/**
	 * The tab's content is being shown anew, so its badge is cleared.
	 */
	public void refreshTab(int position) {
		setMarkerVisible(position, false);
	}

	private void setMarkerVisible(int position, boolean visible) {
		View tab = getChildAt(position);
		View marker = tab == null ? null : tab.findViewById(R.id.iv_marker);
		if (marker != null) {
			marker.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
}
