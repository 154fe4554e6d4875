/*
 * Handles a failed follow request: it hides progress and shows a generic error; the buttons and
 * the follower count stay unchanged.
 */
package com.garbetix.app;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.garbetix.app.util.AppUtils;

class UserInfoAct$5 implements
        ErrorListener {
    final UserInfoAct owner;

    UserInfoAct$5(UserInfoAct activity) {
        owner = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.dismissProgress();
        AppUtils.showGenericError(owner.getApplicationContext());
    }
}
