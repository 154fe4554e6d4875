/*
 * Handles a registration reply. The loading dialog always closes. When AppUtils.handleResponse
 * accepts the reply, the returned user is saved to preferences and to the database, a registration
 * broadcast is sent, the tag chooser opens and this screen finishes.
 */
package com.garbetix.app;

import com.android.volley.Response;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.UserResponse;

class RegisterAct$3 implements Response.Listener<UserResponse> {

    final RegisterAct activity;
    RegisterAct$3(RegisterAct activity){
        this.activity = activity;
    }

    @Override
    public void onResponse(UserResponse response) {
        activity.dismissLoadingDialog();
        if (AppUtils.handleResponse(activity.getApplicationContext(), response)) {
            AppUtils.showToast(activity.getApplicationContext(), R.string.register_success);

            // The user is stored in both places before the broadcast is sent and the next screen
            // starts.
            User user = response.getData().getUser();
            UserPreference.saveUser(activity.getApplicationContext(), user);
            DBManager.getInstance(activity.getApplicationContext()).saveUser(user);
            AppUtils.sendRegisterSuccessBroadcast(activity.getApplicationContext());
            ChooseUserTagAct.start(activity);
            activity.finish();
        }
    }
}
