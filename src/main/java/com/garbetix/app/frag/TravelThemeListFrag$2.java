/*
 * Merges a theme-list response into the fragment. After the status check, page zero replaces the
 * themes list, and a non-empty page is appended and advances pageIndex; then the empty view and
 * adapter are updated. The loading bar is hidden first and the refresh animation is ended last, so
 * both happen even when the status check fails.
 */
package com.garbetix.app.frag;

import android.view.View;

import com.garbetix.app.model.TravelTheme;
import com.garbetix.app.model.TravelThemeListData;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.CodeListener;

import java.util.List;

class TravelThemeListFrag$2 implements CodeListener {
    final TravelThemeListFrag fragment;

    TravelThemeListFrag$2(TravelThemeListFrag fragment) {
        this.fragment = fragment;
    }
    public void onCodeResponse(int status, String desc, Object data) {
        handleThemesResponse(status, desc, (TravelThemeListData) data);
    }

    void handleThemesResponse(int status, String desc, TravelThemeListData data) {
        this.fragment.loadingBar.setVisibility(View.INVISIBLE);

        if (AppUtils.handleResponseStatus(fragment.getActivity(), status, desc)) {
            if (this.fragment.pageIndex == 0) {
                this.fragment.themes.clear();
            }

            List<TravelTheme> newData = data.getTopics();

            // A first page with no items shows the info toast; an empty later page shows the hint
            // toast instead.
            if (newData == null || newData.isEmpty()) {
                if (this.fragment.pageIndex == 0) {
                    AppUtils.showInfoToast(this.fragment.getActivity());
                } else {
                    AppUtils.showHintToast(this.fragment.getActivity());
                }
            } else {
                // Advanced only when items arrive, so after an empty page the next pull-up asks
                // for the same page again.
                this.fragment.pageIndex++;
                this.fragment.themes.addAll(newData);
            }

            if (this.fragment.themes.isEmpty()) {
                this.fragment.emptyView.setVisibility(View.VISIBLE);
            } else {
                this.fragment.emptyView.setVisibility(View.INVISIBLE);
            }
            this.fragment.adapter.notifyDataSetChanged();
        }
        this.fragment.listView.onRefreshComplete();
    }

}
