/*
 * Generated ButterKnife binder: inject looks up the video view and the progress bar by id as
 * required views and assigns them to the activity's fields. reset sets both fields back to null.
 */
package com.garbetix.app;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import butterknife.ButterKnife.Finder;

// This class is automatically generated. Do not modify.
public class PlayVideoAct$$ViewInjector {
  public static void inject(Finder finder, final com.garbetix.app.PlayVideoAct target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624155, "field 'videoView'");
    target.videoView = (VideoView)view;
    view = finder.findRequiredView(source, 2131624087, "field 'progressBar'");
    target.progressBar = (ProgressBar)view;
  }

  public static void reset(com.garbetix.app.PlayVideoAct target) {
    target.videoView = null;
    target.progressBar = null;
  }
}
