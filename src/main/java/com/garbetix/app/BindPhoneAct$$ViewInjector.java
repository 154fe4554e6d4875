/*
 * Looks up the views BindPhoneAct needs from the finder and source, stores three of them in the
 * activity's fields, and attaches two click listeners that call back into the activity. reset sets
 * those three fields back to null.
 */
package com.garbetix.app;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife.Finder;

/**
 * Class circumvents reflection by inlining view injection.
 */
public class BindPhoneAct$$ViewInjector {
  public static void inject(Finder finder, final com.garbetix.app.BindPhoneAct target, Object source) {
    View view;
    target.et_email = (EditText) finder.findRequiredView(source, R.id.et_email, "field 'et_email'");
    target.et_code = (EditText) finder.findRequiredView(source, R.id.et_code, "field 'et_code'");
    // The same view is kept in btn_get_code and also gets the listener, so the button both shows
    // the countdown text and starts getPhoneCode.
    view = finder.findRequiredView(source, R.id.btn_get_code, "field 'btn_get_code' and method 'getPhoneCode'");
    target.btn_get_code = (Button) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.getPhoneCode();
        }
      });
    // The title's left image button only gets a listener and is not kept in a field, so reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.title_left_image_btn, "method 'validPhone'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.validPhone();
        }
      });
  }

  public static void reset(com.garbetix.app.BindPhoneAct target) {
    target.et_email = null;
    target.et_code = null;
    target.btn_get_code = null;
  }
}
