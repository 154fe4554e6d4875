/*
 * Receives the typed text for a custom report reason. Empty or null text only shows a reminder
 * toast, so no blank report is sent. Any other text is passed to blackReportUser for the
 * activity's userId, reached through the two listener owners.
 */
package com.garbetix.app;

import android.text.TextUtils;

import com.garbetix.app.frag.InputDialog;
import com.garbetix.app.util.AppUtils;

class UserInfoAct$3$1$1 implements InputDialog.Listener {
    final UserInfoAct$3$1 owner;

    UserInfoAct$3$1$1(UserInfoAct$3$1 userInfoAct$3$1) {
        owner = userInfoAct$3$1;
    }

    @Override
    public void onClick(String content) {

        if (TextUtils.isEmpty(content)) {
            AppUtils.showToast(owner.owner.owner.getApplicationContext(), R.string.tip_report_empty);
        } else {
            owner.owner.owner.blackReportUser(owner.owner.owner.userId, content);
        }

    }
}
