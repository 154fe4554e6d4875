/*
 * Binds the ValidPhoneAct screen to its layout: inject looks up four required views in source,
 * stores them in the activity's fields and attaches click listeners that call getPhoneCode and
 * validPhone, while reset clears those same four fields.
 */
package com.garbetix.app;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class ValidPhoneAct$$ViewInjector {
  public static void inject(Finder finder, final com.garbetix.app.ValidPhoneAct target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624002, "field 'et_email'");
    target.et_email = (android.widget.EditText) view;
    view = finder.findRequiredView(source, 2131624006, "field 'et_passwd'");
    target.et_passwd = (android.widget.EditText) view;
    view = finder.findRequiredView(source, 2131624197, "field 'et_code'");
    target.et_code = (android.widget.EditText) view;
    // The same view is both kept in btn_get_code and given a click listener, so its taps reach
    // getPhoneCode.
    view = finder.findRequiredView(source, 2131624198, "field 'btn_get_code' and method 'getPhoneCode'");
    target.btn_get_code = (android.widget.Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0) {
          target.getPhoneCode();
        }
      });
    // This view gets only a listener and no field, so the activity keeps no reference to it.
    view = finder.findRequiredView(source, 2131623979, "method 'validPhone'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
            android.view.View p0) {
          target.validPhone();
        }
      });
  }

  public static void reset(com.garbetix.app.ValidPhoneAct target) {
    target.et_email = null;
    target.et_passwd = null;
    target.et_code = null;
    target.btn_get_code = null;
  }
}
