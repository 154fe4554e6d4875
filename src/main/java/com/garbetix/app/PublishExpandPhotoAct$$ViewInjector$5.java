/*
 * Click listener that keeps the activity it was built with and forwards each click on its view to
 * onDone.
 */
package com.garbetix.app;

import android.view.View;

final class PublishExpandPhotoAct$$ViewInjector$5 implements View.OnClickListener {
  final PublishExpandPhotoAct activity;
  PublishExpandPhotoAct$$ViewInjector$5(PublishExpandPhotoAct activity) {
    this.activity = activity;
  }

  @Override public void onClick(android.view.View view) {
    activity.onDone();
  }
}
