/*
 * Handles a failed date-list request by hiding the loading bar, ending the refresh animation and
 * showing a generic error. The dates and pageIndex stay unchanged, so a retry asks for the same
 * page.
 */
package com.garbetix.app.frag;


import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.util.AppUtils;

class TravelDateListFrag$5 implements Response.ErrorListener {
    final TravelDateListFrag fragment;

    TravelDateListFrag$5(TravelDateListFrag fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.fragment.loadingBar.setVisibility(4);
        this.fragment.listView.onRefreshComplete();
        AppUtils.showGenericError(this.fragment.getActivity());
    }
}
