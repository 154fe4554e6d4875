/*
 * Binds an EditExpandPanel to the views of its inflated layout. inject looks up each required view
 * through the finder and casts it into the matching panel field. For the four buttons it also
 * attaches a listener that calls the panel's click handler. reset nulls the same seven fields so
 * the panel no longer holds the views.
 */
package com.garbetix.app.widget;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife.Finder;

public class EditExpandPanel$$ViewInjector {
  public static void inject(Finder finder, final EditExpandPanel target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws when the view is absent, so every field assigned here
    // is non-null once inject returns.
    view = finder.findRequiredView(source, 2131624317, "field 'btn_text' and method 'onTextClick'");
    target.btn_text = (Button) view;
    view.setOnClickListener(new EditExpandPanel$$ViewInjector$1(target));
    view = finder.findRequiredView(source, 2131624319, "field 'btn_eye' and method 'onEyeClick'");
    target.btn_eye = (Button) view;
    view.setOnClickListener(new EditExpandPanel$$ViewInjector$2(target));
    view = finder.findRequiredView(source, 2131624318, "field 'btn_picture' and method 'onPictureClick'");
    target.btn_picture = (Button) view;
    view.setOnClickListener(new EditExpandPanel$$ViewInjector$3(target));
    view = finder.findRequiredView(source, 2131624320, "field 'btn_gallery' and method 'onGalleryClick'");
    target.btn_gallery = (Button) view;
    view.setOnClickListener(new EditExpandPanel$$ViewInjector$4(target));
    view = finder.findRequiredView(source, 2131624033, "field 'lay_container'");
    target.lay_container = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131624321, "field 'lay_input'");
    // lay_input is declared as a plain View in the panel, so it is stored without a cast.
    target.lay_input = view;
    view = finder.findRequiredView(source, 2131624003, "field 'et_input'");
    target.et_input = (EditText) view;
  }

  /**
   * Only the fields are cleared; the click listeners attached in inject stay on the views.
   */
  public static void reset(EditExpandPanel target) {
    target.btn_text = null;
    target.btn_eye = null;
    target.btn_picture = null;
    target.btn_gallery = null;
    target.lay_container = null;
    target.lay_input = null;
    target.et_input = null;
  }
}
