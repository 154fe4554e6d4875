/*
 * Tells the user how a direct share ended and then closes the publish activity. A code of 200
 * picks a success message and any other code an error message, each chosen by platform among
 * QZone, Sina and Renren.
 */
package com.garbetix.app;

import com.garbetix.app.util.AppUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;

class PublishExpandPhotoAct$2 implements SnsPostListener {
    final PublishExpandPhotoAct activity;

    PublishExpandPhotoAct$2(PublishExpandPhotoAct activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        if (!activity.isFinishing()) {
            // Stays 0 for any platform outside those three, so the check below shows no toast for
            // it.
            int errRes = 0;
            if (eCode == 200) {
                if (SHARE_MEDIA.QZONE.equals(platform))
                    errRes = R.string.share_qzone_success;
                else if (SHARE_MEDIA.SINA.equals(platform))
                    errRes = R.string.share_weibo_success;
                else if (SHARE_MEDIA.RENREN.equals(platform))
                    errRes = R.string.share_renren_success;
            } else {
                if (SHARE_MEDIA.QZONE.equals(platform))
                    errRes = R.string.share_qzone_error;
                else if (SHARE_MEDIA.SINA.equals(platform))
                    errRes = R.string.share_weibo_error;
                else if (SHARE_MEDIA.RENREN.equals(platform))
                    errRes = R.string.share_renren_error;
            }

            // Closing is tied to a matched platform: when errRes stays 0 the activity is left
            // open, and the loading started in prepareShare is not hidden here.
            if (errRes > 0) {
                AppUtils.showToast(activity.getApplicationContext(), errRes);
                activity.exitActivity();
            }
        }
    }
}
