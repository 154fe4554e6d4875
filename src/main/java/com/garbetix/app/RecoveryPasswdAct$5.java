/*
 * Failure handler for the password reset: it closes the loading dialog and shows the generic
 * error, and leaves the form open for another try.
 */
package com.garbetix.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.util.AppUtils;

class RecoveryPasswdAct$5 implements Response.ErrorListener {

    final RecoveryPasswdAct activity;
    RecoveryPasswdAct$5(RecoveryPasswdAct activity){
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        activity.dismissLoadingDialog();
        AppUtils.showGenericError(activity);
    }
}
