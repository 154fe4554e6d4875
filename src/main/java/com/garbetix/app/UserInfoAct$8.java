/*
 * Handles a successful reply to blockUser. It hides progress and, if handleResponse accepts the
 * reply, adds the target to the logged-in user's local blacklist, shows a toast and closes the
 * page.
 */
package com.garbetix.app;

import com.android.volley.Response.Listener;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.CodeResponse;

class UserInfoAct$8 implements
        Listener<CodeResponse> {
    final UserInfoAct owner;
    final int userId;

    UserInfoAct$8(UserInfoAct activity, int targetUserId) {
        owner = activity;
        userId = targetUserId;
    }

    @Override
    public void onResponse(CodeResponse response) {
        owner.dismissProgress();
        if (AppUtils.handleResponse(owner.getApplicationContext(), response)) {

            int iUserId = UserPreference.getUserId(owner.getApplicationContext());
            // With the entry stored, showOptionDialog offers unblocking the next time this user's
            // page shows its options.
            DBManager.getInstance(owner.getApplicationContext()).addToBlackList(iUserId, userId);
            AppUtils.showToast(owner.getApplicationContext(), R.string.tip_blacklist_add_success);

            owner.finish();
        }
    }
}
