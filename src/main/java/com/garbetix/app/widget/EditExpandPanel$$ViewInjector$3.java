/*
 * Click listener that forwards a tap into the panel's onPictureClick handler, using the panel it
 * was built with.
 */
package com.garbetix.app.widget;

import android.view.View;

final class EditExpandPanel$$ViewInjector$3 implements View.OnClickListener {
  final EditExpandPanel panel;

  EditExpandPanel$$ViewInjector$3(EditExpandPanel panel) {
    this.panel = panel;
  }

  @Override public void onClick(View view) {
    panel.onPictureClick();
  }
}
