/*
 * Handles a successful reply to cancelFollow. After hiding progress, and only if handleResponse
 * accepts the reply, it lowers the follower count by one and pushes it to the home fragment. It
 * then removes the local friend record, restores the follow button and broadcasts the unfollow.
 */
package com.garbetix.app;

import android.content.Intent;

import com.android.volley.Response.Listener;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.CodeResponse;

class UserInfoAct$6 implements
        Listener<CodeResponse> {
    final UserInfoAct owner;
    final int userId;

    UserInfoAct$6(UserInfoAct activity, int targetUserId) {
        owner = activity;
        userId = targetUserId;
    }

    @Override
    public void onResponse(CodeResponse response) {
        owner.dismissProgress();
        if (AppUtils.handleResponse(owner.getApplicationContext(), response)) {

            owner.followersAmount--;
            owner.updateHomeFragment(owner.followersAmount);

            int iUserId = UserPreference.getUserId(owner.getApplicationContext());
            DBManager.getInstance(owner.getApplicationContext()).removeFriend(iUserId, userId);

            owner.updateFollowButtons(false);

            // The same string serves as both the action and the extra key, so receivers registered
            // for this action read the unfollowed user's int id under that exact name.
            Intent intent = new Intent("com.garbetix.app_action_follow_cancled");
            intent.putExtra("com.garbetix.app_action_follow_cancled", userId);

            owner.broadcast(intent);
        }
    }
}
