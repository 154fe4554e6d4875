/*
 * Binds the recording screen's camera surface, buttons, progress bar and bottom panel onto a
 * RecordVideoAct by numeric view id, and hooks the delete and done buttons to their handler
 * methods. reset clears every field that inject set.
 */
package com.garbetix.app;

import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

public class RecordVideoAct$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.garbetix.app.RecordVideoAct target, Object source) {
    target.cameraView = (SurfaceView) finder.findRequiredView(source, 2131623994, "field 'cameraView'");
    target.btnBack = (Button) finder.findRequiredView(source, 2131623944, "field 'btnBack'");
    target.btnLights = (Button) finder.findRequiredView(source, 2131623960, "field 'btnLights'");
    target.btnSwitchCamera = (Button) finder.findRequiredView(source, 2131623980, "field 'btnSwitchCamera'");
    target.progressbar = (ProgressBar) finder.findRequiredView(source, 2131624087, "field 'progressbar'");
    View view;
    // The delete button reuses one lookup for its field and its listener, which calls deleteVideo
    // on the captured target.
    view = finder.findRequiredView(source, 2131624203, "field 'btnVideoDelete' and method 'deleteVideo'");
    target.btnVideoDelete = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.deleteVideo();
      }
    });
    // The take-video button gets no listener here; its touch handling is installed by the activity
    // itself.
    target.btnTakeVideo = (Button) finder.findRequiredView(source, 2131624205, "field 'btnTakeVideo'");
    view = finder.findRequiredView(source, 2131624207, "field 'btnVideoDone' and method 'doneRecordVideo'");
    target.btnVideoDone = (Button) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.doneRecordVideo();
      }
    });
    target.layBottom = (FrameLayout) finder.findRequiredView(source, 2131624199, "field 'layBottom'");
  }

  /**
   * Only fields are nulled; listeners already attached to the views stay in place and still hold
   * the target.
   */
  public static void reset(com.garbetix.app.RecordVideoAct target) {
    target.cameraView = null;
    target.btnBack = null;
    target.btnLights = null;
    target.btnSwitchCamera = null;
    target.progressbar = null;
    target.btnVideoDelete = null;
    target.btnTakeVideo = null;
    target.btnVideoDone = null;
    target.layBottom = null;
  }
}
