/*
 * On a failed theme request, hides the loading bar, stops the refresh animation and shows a
 * generic error. The themes and pageIndex stay as they were.
 */
package com.garbetix.app.frag;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.util.AppUtils;

class TravelThemeListFrag$3 implements Response.ErrorListener {
    final TravelThemeListFrag fragment;

    TravelThemeListFrag$3(TravelThemeListFrag fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        this.fragment.loadingBar.setVisibility(View.INVISIBLE);
        this.fragment.listView.onRefreshComplete();
        AppUtils.showGenericError(this.fragment.getActivity());
    }
}
