/*
 * Handles a failed block request: it hides progress and shows a generic error, and no local
 * blacklist entry is written.
 */
package com.garbetix.app;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.garbetix.app.util.AppUtils;

class UserInfoAct$9 implements
        ErrorListener {
    final UserInfoAct owner;

    UserInfoAct$9(UserInfoAct activity) {
        owner = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.dismissProgress();
        AppUtils.showGenericError(owner.getApplicationContext());
    }
}
