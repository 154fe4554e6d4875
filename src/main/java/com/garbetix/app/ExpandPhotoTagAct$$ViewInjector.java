/*
 * Binds the tv_title view from the source into ExpandPhotoTagAct and clears it again in reset.
 */
package com.garbetix.app;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ExpandPhotoTagAct$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ExpandPhotoTagAct target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624145, "field 'tv_title'");
    target.tv_title = (TextView) view;
  }

  public static void reset(ExpandPhotoTagAct target) {
    target.tv_title = null;
  }
}
