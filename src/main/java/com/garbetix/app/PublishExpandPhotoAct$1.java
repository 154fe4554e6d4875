/*
 * Receives the result of the Weibo authorization started by the publish activity. A completed
 * result counts only if it carries a non-empty uid. In that case the platform's name joins the
 * activity's sharedPlatforms and the Weibo button shows as selected, which later decides whether a
 * share is sent. Errors, cancellation or a missing uid show a toast instead.
 */
package com.garbetix.app;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbetix.app.util.AppUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.exception.SocializeException;

class PublishExpandPhotoAct$1 implements UMAuthListener{
    final PublishExpandPhotoAct activity;

    PublishExpandPhotoAct$1(PublishExpandPhotoAct activity){
        this.activity = activity;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {

    }

    @Override
    public void onError(SocializeException e, SHARE_MEDIA platform) {
        AppUtils.showToast(activity.getApplicationContext(), R.string.err_oauth);
    }

    @Override
    public void onComplete(Bundle value, SHARE_MEDIA platform) {
        // A result that arrives after the activity began finishing is dropped.
        if (!activity.isFinishing()) {
            if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                String target = platform.toString();
                activity.sharedPlatforms.add(target);
                activity.btn_write_weibo.setSelected(true);
            } else {
                AppUtils.showToast(activity.getApplicationContext(), R.string.err_oauth);
            }
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        AppUtils.showToast(activity.getApplicationContext(), R.string.err_oauth_cancel);
    }
}
