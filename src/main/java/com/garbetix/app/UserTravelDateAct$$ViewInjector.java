/*
 * Wires the btn_publish view of a UserTravelDateAct to its publishDate method through
 * ButterKnife's Finder; reset has nothing to undo.
 */
package com.garbetix.app;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class UserTravelDateAct$$ViewInjector {
  public static void inject(Finder finder, final UserTravelDateAct target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_publish, "method \'publishDate\'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.publishDate();
        }
      });
  }

  public static void reset(UserTravelDateAct target) {
  }
}
