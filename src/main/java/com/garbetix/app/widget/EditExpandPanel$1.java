/*
 * Click listener on the panel's menu container that closes the menu through hideMenu when the
 * container itself is tapped.
 */
package com.garbetix.app.widget;

import android.view.View;

class EditExpandPanel$1 implements View.OnClickListener {
  final EditExpandPanel panel;

  EditExpandPanel$1(EditExpandPanel panel) {
    this.panel = panel;
  }

  @Override public void onClick(View view) {
    panel.hideMenu();
  }
}
