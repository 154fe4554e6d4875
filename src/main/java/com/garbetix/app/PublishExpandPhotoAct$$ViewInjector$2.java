/*
 * Click listener that keeps the activity it was built with and forwards each click on its view to
 * shareWeibo.
 */
package com.garbetix.app;

import android.view.View;

final class PublishExpandPhotoAct$$ViewInjector$2 implements View.OnClickListener {
  final PublishExpandPhotoAct activity;
  PublishExpandPhotoAct$$ViewInjector$2(PublishExpandPhotoAct activity) {
    this.activity = activity;
  }

  @Override public void onClick(android.view.View view) {
    activity.shareWeibo();
  }
}
