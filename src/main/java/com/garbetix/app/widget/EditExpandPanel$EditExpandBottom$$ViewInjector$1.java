/*
 * Click listener that passes a tap to the bottom bar's onCancelEdit, which either closes the text
 * input or finishes editing as cancelled.
 */
package com.garbetix.app.widget;

import android.view.View;

final class EditExpandPanel$EditExpandBottom$$ViewInjector$1 implements View.OnClickListener {
  final EditExpandPanel$EditExpandBottom bottom;

  EditExpandPanel$EditExpandBottom$$ViewInjector$1(EditExpandPanel$EditExpandBottom bottom) {
    this.bottom = bottom;
  }

  @Override public void onClick(View view) {
    bottom.onCancelEdit();
  }
}
