/*
 * Handles the avatar source choice: option 0 starts the camera and keeps the returned Uri in
 * imageUri for the later crop, option 1 opens the image picker, and any other index does nothing.
 */
package com.garbetix.app;

import android.content.DialogInterface;

import com.garbetix.app.util.AppUtils;

class RegisterAct$1 implements DialogInterface.OnClickListener {
    final RegisterAct activity;

    RegisterAct$1(RegisterAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                activity.imageUri = AppUtils.launchCamera(activity);
                break;
            case 1:
                AppUtils.pickImage(activity);
                break;
        }
    }
}
