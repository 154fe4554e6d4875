/*
 * Handles a successful reply to the admin lockAccount request: it hides progress and, if
 * handleResponse accepts the reply, shows a success toast and closes the page. No local data is
 * changed.
 */
package com.garbetix.app;

import com.android.volley.Response.Listener;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.CodeResponse;

class UserInfoAct$14 implements
        Listener<CodeResponse> {
    final UserInfoAct owner;

    UserInfoAct$14(UserInfoAct activity) {
        owner = activity;
    }

    @Override
    public void onResponse(CodeResponse response) {
        owner.dismissProgress();
        if (AppUtils.handleResponse(owner.getApplicationContext(), response)) {
            AppUtils.showToast(owner.getApplicationContext(), R.string.tip_admin_lock_account_success);
            owner.finish();
        }
    }
}
