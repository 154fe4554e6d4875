/*
 * Failure handler for the code request: it closes the loading dialog and shows the generic error,
 * and starts no countdown, so the user can send again at once.
 */
package com.garbetix.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.util.AppUtils;

class RecoveryPasswdAct$3 implements Response.ErrorListener {
    final RecoveryPasswdAct activity;

    RecoveryPasswdAct$3(RecoveryPasswdAct activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        activity.dismissLoadingDialog();
        AppUtils.showGenericError(activity);
    }
}
