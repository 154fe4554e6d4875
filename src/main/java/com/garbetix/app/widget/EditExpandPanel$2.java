/*
 * Animation listener for the panel's animated hide. When the shrink animation ends, it sets the
 * animated view INVISIBLE, so the view disappears only after reaching scale zero. Start, cancel
 * and repeat do nothing here.
 */
package com.garbetix.app.widget;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class EditExpandPanel$2 implements Animator.AnimatorListener {
  final EditExpandPanel panel;
  final View view;

  EditExpandPanel$2(EditExpandPanel panel, View view) {
    this.panel = panel;
    this.view = view;
  }

  @Override public void onAnimationStart(Animator animation) {

  }

  @Override public void onAnimationEnd(Animator animation) {
    view.setVisibility(View.INVISIBLE);
  }

  @Override public void onAnimationCancel(Animator animation) {

  }

  @Override public void onAnimationRepeat(Animator animation) {

  }
}
