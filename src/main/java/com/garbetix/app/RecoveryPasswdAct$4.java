/*
 * Handles the reply to the password reset: the loading dialog is always closed, and only an
 * accepted status shows the success toast and finishes the activity.
 */
package com.garbetix.app;

import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.CodeListener;

class RecoveryPasswdAct$4 implements CodeListener<Object> {

    final RecoveryPasswdAct activity;
    RecoveryPasswdAct$4(RecoveryPasswdAct activity){
        this.activity = activity;
    }

    @Override
    public void onCodeResponse(int code, String message, Object data) {
        activity.dismissLoadingDialog();
        if (AppUtils.handleResponseStatus(activity, code,
                message)) {
            AppUtils.showToast(activity, R.string.reset_password_suc);
            activity.finish();
        }
    }
}
