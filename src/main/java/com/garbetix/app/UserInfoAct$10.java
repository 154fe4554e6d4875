/*
 * Handles a successful reply to blackReportUser. It always hides the progress dialog. Only when
 * handleResponse accepts the reply does it add the reported user to the logged-in user's local
 * blacklist, show a success toast and close the page.
 */
package com.garbetix.app;

import com.android.volley.Response.Listener;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.CodeResponse;

class UserInfoAct$10 implements Listener<CodeResponse> {
    final UserInfoAct owner;
    final int userId;

    /**
     * targetUserId is the id captured when the request was sent, so the stored entry does not
     * follow later changes to the activity's userId.
     */
    UserInfoAct$10(UserInfoAct activity, int targetUserId) {
        owner = activity;
        userId = targetUserId;
    }

    @Override
    public void onResponse(CodeResponse response) {
        owner.dismissProgress();

        if (AppUtils.handleResponse(owner.getApplicationContext(), response)) {

            int userId2 = UserPreference.getUserId(owner.getApplicationContext());
            DBManager.getInstance(owner.getApplicationContext()).addToBlackList(userId2, userId);

            AppUtils.showToast(owner.getApplicationContext(), R.string.tip_report_user_succ);
            owner.finish();
        }

    }
}
