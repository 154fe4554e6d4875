/*
 * Connects the list's two pull gestures to the fragment's loader: pulling down reloads from page
 * zero, and pulling up fetches the page at the fragment's current pageIndex.
 */
package com.garbetix.app.frag;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class TravelDateListFrag$2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final TravelDateListFrag fragment;

    TravelDateListFrag$2(TravelDateListFrag fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.loadDates(true);
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.loadDates(false);
    }
}
