/*
 * Copies the views found in source into the fields of a ChangePasswordAct and attaches click
 * listeners that call its getPhoneCode and validPhone methods; reset sets the four view fields
 * back to null. inject has to run before any of those fields are read, and ChangePasswordAct
 * reaches it through ButterKnife.inject right after setContentView.
 */
package com.garbetix.app;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class ChangePasswordAct$$ViewInjector {
  public static void inject(Finder finder, final com.garbetix.app.ChangePasswordAct target, Object source) {
    target.et_email = (android.widget.EditText) finder.findRequiredView(source, 2131624002, "field 'et_email'");
    target.et_passwd = (android.widget.EditText) finder.findRequiredView(source, 2131624006, "field 'et_passwd'");
    target.et_code = (android.widget.EditText) finder.findRequiredView(source, 2131624197, "field 'et_code'");
    View view;
    // The same view fills btn_get_code and receives the listener, so the field and its click
    // handler always refer to one button.
    view = finder.findRequiredView(source, 2131624198, "field 'btn_get_code' and method 'getPhoneCode'");
    target.btn_get_code = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.getPhoneCode();
        }
      });
    // This view only receives a listener and no field keeps it, so reset has nothing to clear for
    // it.
    view = finder.findRequiredView(source, 2131623979, "method 'validPhone'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View v
        ) {
          target.validPhone();
        }
      });
  }

  /**
   * Clears only the fields that inject set; the listeners stay attached to their views.
   */
  public static void reset(com.garbetix.app.ChangePasswordAct target) {
    target.et_email = null;
    target.et_passwd = null;
    target.et_code = null;
    target.btn_get_code = null;
  }
}
