/*
 * Click listener that forwards a tap into the panel's onEyeClick handler, which hides the eye
 * button and grows the picture and gallery buttons in.
 */
package com.garbetix.app.widget;

import android.view.View;

final class EditExpandPanel$$ViewInjector$2 implements View.OnClickListener {
  final EditExpandPanel panel;

  EditExpandPanel$$ViewInjector$2(EditExpandPanel panel) {
    this.panel = panel;
  }

  @Override public void onClick(View view) {
    panel.onEyeClick();
  }
}
