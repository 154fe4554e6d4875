/*
 * Handles a failed report request: it hides the progress dialog and shows a generic error, leaving
 * the local blacklist and the page as they were.
 */
package com.garbetix.app;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.garbetix.app.util.AppUtils;

class UserInfoAct$11 implements
        ErrorListener {
    final UserInfoAct owner;

    UserInfoAct$11(UserInfoAct activity) {
        owner = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.dismissProgress();
        AppUtils.showGenericError(owner.getApplicationContext());
    }
}
