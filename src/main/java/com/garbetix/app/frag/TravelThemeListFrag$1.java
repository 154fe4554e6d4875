/*
 * Routes the theme list's pull gestures to loadThemes: pulling down reloads from page zero, and
 * pulling up requests the page at the fragment's current pageIndex.
 */
package com.garbetix.app.frag;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class TravelThemeListFrag$1 implements PullToRefreshBase.OnRefreshListener2<ListView> {
    final TravelThemeListFrag fragment;

    TravelThemeListFrag$1(TravelThemeListFrag fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.loadThemes(true);
    }
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        fragment.loadThemes(false);
    }
}
