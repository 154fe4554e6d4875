/*
 * Handles a failed unfollow request: it hides progress and shows a generic error; the count, the
 * friend record and the buttons stay unchanged.
 */
package com.garbetix.app;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.garbetix.app.util.AppUtils;

class UserInfoAct$7 implements
        ErrorListener {
    final UserInfoAct owner;

    UserInfoAct$7(UserInfoAct activity) {
        owner = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        owner.dismissProgress();
        AppUtils.showGenericError(owner.getApplicationContext());
    }
}
