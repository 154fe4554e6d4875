/*
 * Click listener that forwards a tap on the view it is attached to into the panel's onTextClick
 * handler.
 */
package com.garbetix.app.widget;

import android.view.View;

final class EditExpandPanel$$ViewInjector$1 implements View.OnClickListener {
  final EditExpandPanel panel;

  EditExpandPanel$$ViewInjector$1(EditExpandPanel panel) {
    this.panel = panel;
  }

  @Override public void onClick(View view) {
    panel.onTextClick();
  }
}
