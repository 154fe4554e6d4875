/*
 * Click listener that calls the activity's smartMode method on each click, turning on the
 * automatically built smart layout.
 */
package com.garbetix.app;

import android.view.View;

final class EditExpandPhotoAct$$ViewInjector$4 implements View.OnClickListener {
  
  final com.garbetix.app.EditExpandPhotoAct owner;

  EditExpandPhotoAct$$ViewInjector$4(com.garbetix.app.EditExpandPhotoAct owner) {
    this.owner = owner;
  }

  @Override public void onClick(android.view.View p0) {
    owner.smartMode();
  }
}
