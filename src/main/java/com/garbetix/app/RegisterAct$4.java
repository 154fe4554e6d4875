/*
 * Any Volley error during registration closes the loading dialog and shows the register-failed
 * toast, and the filled form stays for another try.
 */
package com.garbetix.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.util.AppUtils;

class RegisterAct$4 implements Response.ErrorListener {

    final RegisterAct activity;
    RegisterAct$4(RegisterAct activity){
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError arg0) {
        activity.dismissLoadingDialog();
        AppUtils.showToast(activity.getApplicationContext(), R.string.register_failed);
    }
}
