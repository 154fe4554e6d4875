/*
 * Handles the reply to the code request: the loading dialog is always closed, and a reply that
 * AppUtils.handleResponseStatus accepts shows the sent toast and starts the 60-second resend
 * countdown through cancelRequests.
 */
package com.garbetix.app;

import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.CodeListener;

class RecoveryPasswdAct$2 implements CodeListener<Object> {
    final RecoveryPasswdAct activity;

    RecoveryPasswdAct$2(RecoveryPasswdAct activity) {
        this.activity = activity;
    }

    @Override
    public void onCodeResponse(int code, String message, Object data) {
        activity.dismissLoadingDialog();
        if (AppUtils.handleResponseStatus(activity, code,
                message)) {
            AppUtils.showToast(activity, R.string.phone_send_suc);
            activity.cancelRequests();
        }
    }
}
