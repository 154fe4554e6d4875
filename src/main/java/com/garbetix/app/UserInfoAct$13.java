/*
 * Handles a failed unblock request: it hides progress and shows a generic error; the local
 * blacklist entry stays.
 */
package com.garbetix.app;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.garbetix.app.util.AppUtils;

class UserInfoAct$13 implements
        ErrorListener {
    final UserInfoAct owner;

    UserInfoAct$13(UserInfoAct activity) {
        owner = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.dismissProgress();
        AppUtils.showGenericError(owner.getApplicationContext());
    }
}
