/*
 * Click listener that passes a tap to the bottom bar's onDoneEdit, which either submits the
 * entered text or finishes editing as not cancelled.
 */
package com.garbetix.app.widget;

import android.view.View;

final class EditExpandPanel$EditExpandBottom$$ViewInjector$2 implements View.OnClickListener {
  final EditExpandPanel$EditExpandBottom bottom;

  EditExpandPanel$EditExpandBottom$$ViewInjector$2(EditExpandPanel$EditExpandBottom bottom) {
    this.bottom = bottom;
  }

  @Override public void onClick(View view) {
    bottom.onDoneEdit();
  }
}
