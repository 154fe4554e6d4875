/*
 * Binds EditExpandTextAct's input and counter views from the given source and wires two views'
 * clicks to onBackClick and onDoneClick. findRequiredView receives a description of each member,
 * used when the view cannot be found.
 */
package com.garbetix.app;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

public class EditExpandTextAct$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final EditExpandTextAct target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624003, "field 'et_input'");
    target.et_input = (EditText) view;
    view = finder.findRequiredView(source, 2131624111, "field 'tv_count'");
    target.tv_count = (TextView) view;
    view = finder.findRequiredView(source, 2131623944, "method 'back'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onBackClick();
        }
      });
    view = finder.findRequiredView(source, 2131623952, "method 'done'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.onDoneClick();
        }
      });
  }

  /**
   * Only the two view fields are cleared; the click listeners stay attached to their views.
   */
  public static void reset(EditExpandTextAct target) {
    target.et_input = null;
    target.tv_count = null;
  }
}
