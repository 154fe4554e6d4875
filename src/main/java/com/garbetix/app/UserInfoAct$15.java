/*
 * Handles a failed account-lock request: it hides progress and shows a generic error, and the page
 * stays open.
 */
package com.garbetix.app;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.garbetix.app.util.AppUtils;

class UserInfoAct$15 implements
        ErrorListener {
    final UserInfoAct owner;

    UserInfoAct$15(UserInfoAct activity) {
        owner = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.dismissProgress();
        AppUtils.showGenericError(owner.getApplicationContext());
    }
}
