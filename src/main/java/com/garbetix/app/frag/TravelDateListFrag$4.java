/*
 * Merges a successful date-list response into the fragment's shared dates list, advances
 * pageIndex, and refreshes the adapter and empty view. The fragment's pageIndex decides whether
 * the page replaces or extends the list, so it must still hold the value that was sent with the
 * request. The loading bar and refresh animation are cleared whether or not the status check
 * passes.
 */
package com.garbetix.app.frag;


import com.garbetix.app.model.TravelDate;
import com.garbetix.app.model.TravelDateListData;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.CodeListener;

import java.util.List;

class TravelDateListFrag$4 implements CodeListener {
    final TravelDateListFrag fragment;

    TravelDateListFrag$4(TravelDateListFrag fragment) {
        this.fragment = fragment;
    }

    public void onCodeResponse(int status, String desc, Object data) {
        handleDatesResponse(status, desc, (TravelDateListData) data);
    }

    public void handleDatesResponse(int status, String desc, TravelDateListData data) {
        if(AppUtils.handleResponseStatus(this.fragment.getActivity(), status, desc)) {
            if(this.fragment.pageIndex == 0) {
                this.fragment.dates.clear();
            }

            List<TravelDate> newDatas = data.getYue_you();
            if(newDatas == null || newDatas.isEmpty()) {
                if(this.fragment.pageIndex == 0) {
                    AppUtils.showInfoToast(this.fragment.getActivity());
                } else {
                    AppUtils.showHintToast(this.fragment.getActivity());
                }
            } else {
                // pageIndex only advances when items arrive, so an empty page makes the next
                // pull-up ask for the same page again. For example, after pages 0 and 1 have
                // loaded, pageIndex is 2.
                ++this.fragment.pageIndex;
                this.fragment.dates.addAll(newDatas);
            }

            this.fragment.adapter.notifyDataSetChanged();
            if(this.fragment.dates.isEmpty()) {
                // 0 and 4 are View.VISIBLE and View.INVISIBLE.
                this.fragment.emptyView.setVisibility(0);
            } else {
                this.fragment.emptyView.setVisibility(4);
            }
        }

        this.fragment.loadingBar.setVisibility(4);
        this.fragment.listView.onRefreshComplete();
    }
}
