/*
 * Binds the publish screen's views onto a PublishVideoAct and wires its click handlers. inject
 * looks up each view by numeric id in the given source and casts it into the matching target
 * field. For views with a handler, it sets a listener that forwards the click to the target
 * method. reset later nulls the four view fields.
 */
package com.garbetix.app;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PublishVideoAct$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.garbetix.app.PublishVideoAct target, Object source) {
    // Each lookup is required, and the quoted text names the field or method that needs the view.
    target.et_input = (EditText) finder.findRequiredView(source, 2131624003, "field 'et_input'");
    View view;
    // This view is both stored as a field and given a click listener, so one lookup serves both.
    view = finder.findRequiredView(source, 2131624021, "field 'iv_photo' and method 'onPhotoClick'");
    target.iv_photo = (ImageView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.onPhotoClick();
      }
    });
    target.tv_tag = (TextView) finder.findRequiredView(source, 2131624142, "field 'tv_tag'");
    target.tv_address = (TextView) finder.findRequiredView(source, 2131624098, "field 'tv_address'");
    // Views bound only for clicks are not kept in fields.
    view = finder.findRequiredView(source, 2131623948, "method 'onDone'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.onDone();
      }
    });
    view = finder.findRequiredView(source, 2131624221, "method 'addTag'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.addTag();
      }
    });
    view = finder.findRequiredView(source, 2131624222, "method 'addLocation'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.addLocation();
      }
    });
    view = finder.findRequiredView(source, 2131624223, "method 'saveToDrafts'");
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        target.saveToDrafts();
      }
    });
  }

  public static void reset(com.garbetix.app.PublishVideoAct target) {
    target.et_input = null;
    target.iv_photo = null;
    target.tv_tag = null;
    target.tv_address = null;
  }
}
