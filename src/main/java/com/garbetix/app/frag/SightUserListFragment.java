/*
 * Holds back the inherited loadData until addHeader has run, then adds one spacer header to the
 * list, sized to the host's carousel. While the host is TravelSightDetailAct, scrolling the list
 * drives the host's tab container through CarouselScrollManager.
 */
package com.garbetix.app.frag;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.garbetix.app.TravelSightDetailAct;
import com.garbetix.app.widget.carousel.CarouselScrollManager;

/**
 * The locals of a sight, as a tab of the sight detail under its carousel header. Like
 * SightTagFragment, nothing is requested until the host has added the header.
 */
public class SightUserListFragment extends UserListFragment {

	/**
	 * True until the first addHeader call; while it is true, loadData does nothing.
	 */
	private boolean headerPending = true;
	private View headerView = null;

	public void addHeader(int width, int height) {
		headerPending = false;
		// The spacer is added only once; later calls just resize it.
		if (headerView == null) {
			headerView = new View(getActivity());
			((ListView) listView.getRefreshableView()).addHeaderView(headerView, null, false);
		}
		headerView.setLayoutParams(new AbsListView.LayoutParams(width, height));
		// If this check fails, the request waits for the next loadData, which no longer sees the
		// header as pending.
		if (isResumedAndVisible()) {
			super.loadData();
		}
	}

	@Override
	public void loadData() {
		if (!headerPending) {
			super.loadData();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() instanceof TravelSightDetailAct) {
			TravelSightDetailAct act = (TravelSightDetailAct) getActivity();
			listView.setOnScrollListener(new CarouselScrollManager(act.tabContainer, 0));
		}
	}
}
