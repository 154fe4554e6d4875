/*
 * Binds CameraAct's view fields and click handlers to views found through a ButterKnife Finder,
 * and clears those fields again. inject looks up each id with findRequiredView and casts the view
 * where the field has a specific type. It stores the view on the target and, for clickable views,
 * installs an anonymous listener that calls one of the target's methods. reset nulls the fields
 * that inject assigned, so it belongs after inject on the same target.
 */
package com.garbetix.app;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife.Finder;

import com.garbetix.app.widget.CameraView;

public class CameraAct$$ViewInjector {
  /**
   * The quoted text passed with each id only labels the binding when the Finder reports a view
   * that cannot be found. The listener's body alone decides which method a click runs, for example
   * finishVideo for btn_video_done.
   */
  public static void inject(Finder finder, final CameraAct target, Object source) {
    // The cast fails with ClassCastException if the view at this id is not a CameraView, before
    // any later field is set.
    target.mCameraView = (CameraView) finder.findRequiredView(source, R.id.mCameraView, "field 'mCameraView'");
    // The two layout containers go into fields typed View, so they are stored without a cast.
    target.lay_take_photo = finder.findRequiredView(source, R.id.lay_take_photo, "field 'lay_take_photo'");
    target.lay_take_video = finder.findRequiredView(source, R.id.lay_take_video, "field 'lay_take_video'");
    // One local is reused for every view that gets both a field and a listener, so each listener
    // attaches to the view looked up just before it.
    View view;
    view = finder.findRequiredView(source, R.id.btn_video_delete, "field 'btn_video_delete' and method 'deleteVideo'");
    target.btn_video_delete = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.deleteVideo();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_video_import, "field 'btn_video_import' and method 'importVideo'");
    target.btn_video_import = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.importVideo();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_video_done, "field 'btn_video_done' and method 'doneVideo'");
    target.btn_video_done = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.finishVideo();
        }
      });
    target.btn_take_video = (Button) finder.findRequiredView(source, R.id.btn_take_video, "field 'btn_take_video'");
    target.progressbar = (ProgressBar) finder.findRequiredView(source, R.id.progressbar, "field 'progressbar'");
    view = finder.findRequiredView(source, R.id.btn_photo, "field 'btn_photo' and method 'switchPhoto'");
    target.btn_photo = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.switchToPhoto();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onCancle'");
    target.btn_back = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.cancel();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_switch_camera, "field 'btn_switch_camera' and method 'switchCamera'");
    target.btn_switch_camera = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.switchCamera();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_lights, "field 'btn_lights' and method 'onLights'");
    target.btn_lights = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.toggleLights();
        }
      });
    target.layBottom = (FrameLayout) finder.findRequiredView(source, R.id.layBottom, "field 'layBottom'");
    // These last three views get a click listener but no field, so reset has nothing of theirs to
    // clear and their only link to the activity is the listener.
    view = finder.findRequiredView(source, R.id.btn_video_pick, "method 'fromGallery'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.chooseFromGallery();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_take_photo, "method 'takePhoto'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.takePhoto();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_switch_video, "method 'switchVideo'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View v) {
          target.switchToVideo();
        }
      });
  }

  /**
   * Nulls the thirteen fields that inject assigned, so the target keeps no view references. The
   * click listeners that inject installed stay attached to the views.
   */
  public static void reset(CameraAct target) {
    target.mCameraView = null;
    target.lay_take_photo = null;
    target.lay_take_video = null;
    target.btn_video_delete = null;
    target.btn_video_import = null;
    target.btn_video_done = null;
    target.btn_take_video = null;
    target.progressbar = null;
    target.btn_photo = null;
    target.btn_back = null;
    target.btn_switch_camera = null;
    target.btn_lights = null;
    target.layBottom = null;
  }
}
