/*
 * Handles a successful reply to unblockUser. After hiding progress, and only if handleResponse
 * accepts the reply, it clears the local blacklist entry for the logged-in user and the target and
 * shows a toast; unlike blocking, the page stays open.
 */
package com.garbetix.app;

import com.android.volley.Response.Listener;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.CodeResponse;

class UserInfoAct$12 implements
        Listener<CodeResponse> {
    final UserInfoAct owner;
    final int userId;

    UserInfoAct$12(UserInfoAct activity, int targetUserId) {
        owner = activity;
        userId = targetUserId;
    }

    @Override
    public void onResponse(CodeResponse response) {
        owner.dismissProgress();
        if (AppUtils.handleResponse(owner.getApplicationContext(), response)) {
            int iUserId = UserPreference.getUserId(owner.getApplicationContext());
            // Clearing the local entry matters because showOptionDialog reads it to decide whether
            // the options offer unblocking.
            DBManager.getInstance(owner.getApplicationContext()).clearBlackList(iUserId, userId);
            AppUtils.showToast(owner.getApplicationContext(), R.string.tip_blacklist_clear_success);
        }
    }
}
