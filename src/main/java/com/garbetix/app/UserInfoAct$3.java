/*
 * Acts on the option list shown for users who are not blacklisted. Item 0 blocks the user, item 1
 * opens the report-reason dialog and item 2 locks the account.
 */
package com.garbetix.app;

import android.content.DialogInterface;

import com.garbetix.app.frag.ReportDialog;

class UserInfoAct$3 implements
    DialogInterface.OnClickListener {
    final UserInfoAct owner;

    UserInfoAct$3(UserInfoAct activity) {
        owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positions follow the order of the array chosen in showOptionDialog; any index other than
        // 0, 1 or 2 does nothing.
        switch (which) {
            case 0:
                // 加入黑名单
                owner.blockUser(owner.userId);
                break;
            case 1:
                ReportDialog reportDialog = ReportDialog.newInstance(new UserInfoAct$3$1(this));

                owner.showDialogFragment(reportDialog);
                break;
            case 2:
                owner.lockAccount(owner.userId);
                break;
        }
    }
}
