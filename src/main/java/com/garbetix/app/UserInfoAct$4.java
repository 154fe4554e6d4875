/*
 * Handles the reply to followUser; onCodeResponse casts the payload to FollowData and forwards it.
 * It always hides progress. When handleResponseStatus accepts the code and message, it shows the
 * followed state of the buttons, raises the local follower count by one and pushes it to the home
 * fragment.
 */
package com.garbetix.app;

import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.FollowData;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.CodeListener;

class UserInfoAct$4 implements
        CodeListener {
    final UserInfoAct owner;
    final int userId;

    UserInfoAct$4(UserInfoAct activity, int targetUserId) {
        owner = activity;
        userId = targetUserId;
    }

    public void onFollowResponse(int code, String message, FollowData data) {
        owner.dismissProgress();

        if (AppUtils.handleResponseStatus(owner.getApplicationContext(), code, message)) {


            owner.updateFollowButtons(true);

            owner.followersAmount++;
            owner.updateHomeFragment(owner.followersAmount);

            // Relies on an accepted reply carrying FollowData, because isFriend is called on it
            // directly. When the server marks the pair as friends, the target is recorded as a
            // friend of the logged-in user in the local database.
            if (data.isFriend()) {
                int iUserId = UserPreference.getUserId(owner.getApplicationContext());
                DBManager.getInstance(owner.getApplicationContext()).addFriend(iUserId, userId);
            }

        }
    }

    @Override
    public void onCodeResponse(int code, String msg, Object data) {
        onFollowResponse(code, msg, (FollowData) data);
    }
}
