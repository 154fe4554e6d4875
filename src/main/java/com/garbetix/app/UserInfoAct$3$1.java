/*
 * Handles the reason picked in the report dialog. Indexes 0 and 1 send their own text as the
 * report at once. Any other index, for example 2, opens an input dialog so the reason can be
 * typed; that text is checked for emptiness there.
 */
package com.garbetix.app;

import com.garbetix.app.frag.InputDialog;
import com.garbetix.app.frag.ReportDialog;

class UserInfoAct$3$1 implements ReportDialog.Listener {
    final UserInfoAct$3 owner;

    UserInfoAct$3$1(UserInfoAct$3 userInfoAct) {
        owner = userInfoAct;
    }

    @Override
    public void onReportSelected(String content, int index) {
        switch (index) {
            case 0:
            case 1:
                owner.owner.blackReportUser(owner.owner.userId, content);
                break;
            default:
                InputDialog inputDialog = InputDialog.newInstance(new UserInfoAct$3$1$1(this));

                owner.owner.showDialogFragment(inputDialog);
        }
    }
}
