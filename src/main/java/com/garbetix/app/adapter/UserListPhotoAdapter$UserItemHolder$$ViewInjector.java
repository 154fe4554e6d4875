/*
 * Finds the six views of a user row, stores them on a UserItemHolder and wires two click handlers;
 * reset clears those fields again.
 */
package com.garbetix.app.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class UserListPhotoAdapter$UserItemHolder$$ViewInjector {
  /**
   * Each lookup is required, so a layout without one of these ids fails during inject instead of
   * leaving a null field; the string names the field for that failure.
   */
  public static void inject(Finder finder, final UserListPhotoAdapter$UserItemHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624019, "field 'iv_head' and method 'onHeadClick'");
    target.iv_head = (ImageView) view;
    // The same found view serves both the field and the click binding, so only one lookup is made
    // per clickable view.
    view.setOnClickListener(new UserListPhotoAdapter$UserItemHolder$$ViewInjector$1(target));
    target.tv_name = (TextView) finder.findRequiredView(source, 2131624135, "field 'tv_name'");
    target.tv_distance = (TextView) finder.findRequiredView(source, 2131624118, "field 'tv_distance'");
    view = finder.findRequiredView(source, 2131624618, "field 'btn_follow' and method 'onFollowClick'");
    target.btn_follow = (Button) view;
    view.setOnClickListener(new UserListPhotoAdapter$UserItemHolder$$ViewInjector$2(target));
    target.grid_photo = (GridView) finder.findRequiredView(source, 2131624433, "field 'grid_photo'");
    target.progressBar = (ProgressBar) finder.findRequiredView(source, 2131624087, "field 'progressBar'");
  }

  /**
   * Only the holder's fields are nulled; the click listeners stay on the views and still point at
   * this holder.
   */
  public static void reset(UserListPhotoAdapter$UserItemHolder target) {
    target.iv_head = null;
    target.tv_name = null;
    target.tv_distance = null;
    target.btn_follow = null;
    target.grid_photo = null;
    target.progressBar = null;
  }
}
