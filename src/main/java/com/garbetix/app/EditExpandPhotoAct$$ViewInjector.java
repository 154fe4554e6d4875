/*
 * Binds the activity's layout views to its fields and hooks its buttons to activity methods, and
 * can clear those fields again. inject looks up each view by id through the Finder and casts it to
 * the field's type. Where a method is named, it installs one of the numbered listener classes,
 * which holds the activity. reset sets the bound fields back to null; listeners already set on
 * views stay in place.
 */
package com.garbetix.app;

import android.view.View;

import butterknife.ButterKnife.Finder;

public class EditExpandPhotoAct$$ViewInjector {
  /**
   * Every lookup is required, so a layout missing any of these ids fails here; the description
   * string names the field and method the view was meant for.
   */
  public static void inject(Finder finder, final com.garbetix.app.EditExpandPhotoAct target, Object source) {
    target.mNestedSwitcher = ( (com.garbetix.app.widget.NestedViewSwitcher) finder.findRequiredView(source, R.id.switcher, "field 'mNestedSwitcher'") );
    target.mBottomContainer = ( (android.widget.LinearLayout) finder.findRequiredView(source, R.id.lay_bottom, "field 'mBottomContainer'") );
    // view is reused for each button that gets both a field and a listener, so the cast and
    // setOnClickListener act on the same lookup.
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'onBack'");
    target.btn_back = ( (android.widget.Button) view );
    view.setOnClickListener(new EditExpandPhotoAct$$ViewInjector$1(target));
    view = finder.findRequiredView(source, R.id.btn_done, "field 'btn_done' and method 'done'");
    target.btn_done = ( (android.widget.Button) view );
    view.setOnClickListener(new EditExpandPhotoAct$$ViewInjector$2(target));
    target.tv_title = ( (android.widget.TextView) finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'") );
    view = finder.findRequiredView(source, R.id.btn_edit_expand, "field 'btn_edit_expand' and method 'onEditExpand'");
    target.btn_edit_expand = ( (android.widget.Button) view );
    view.setOnClickListener(new EditExpandPhotoAct$$ViewInjector$3(target));
    view = finder.findRequiredView(source, R.id.btn_smart_expand, "field 'btn_smart_expand' and method 'smartMode'");
    target.btn_smart_expand = ( (android.widget.Button) view );
    view.setOnClickListener(new EditExpandPhotoAct$$ViewInjector$4(target));
    view = finder.findRequiredView(source, R.id.btn_image_delete, "field 'btn_image_delete' and method 'onDeleteImage'");
    target.btn_image_delete = ( (android.widget.Button) view );
    view.setOnClickListener(new EditExpandPhotoAct$$ViewInjector$5(target));
    view = finder.findRequiredView(source, R.id.btn_image_filter, "field 'btn_image_filter' and method 'showImageFilters'");
    target.btn_image_filter = ( (android.widget.Button) view );
    view.setOnClickListener(new EditExpandPhotoAct$$ViewInjector$6(target));
    target.lay_smart_part = ( (android.view.View) finder.findRequiredView(source, R.id.lay_smart_part, "field 'lay_smart_part'") );
    target.tv_tips = ( (android.widget.TextView) finder.findRequiredView(source, R.id.tv_tips, "field 'tv_tips'") );
    // btn_add and the two smart layout buttons only get listeners; the activity keeps no field for
    // them, so reset has nothing to clear for these.
    view = finder.findRequiredView(source, R.id.btn_add, "method 'addPicture'");
    view.setOnClickListener(new EditExpandPhotoAct$$ViewInjector$7(target));
    view = finder.findRequiredView(source, R.id.btn_smart_1, "method 'smartLinear'");
    view.setOnClickListener(new EditExpandPhotoAct$$ViewInjector$8(target));
    view = finder.findRequiredView(source, R.id.btn_smart_2, "method 'smartTile'");
    view.setOnClickListener(new EditExpandPhotoAct$$ViewInjector$9(target));
  }

  public static void reset(com.garbetix.app.EditExpandPhotoAct target) {
    target.mNestedSwitcher = null;
    target.mBottomContainer = null;
    target.btn_back = null;
    target.btn_done = null;
    target.tv_title = null;
    target.btn_edit_expand = null;
    target.btn_smart_expand = null;
    target.btn_image_delete = null;
    target.btn_image_filter = null;
    target.lay_smart_part = null;
    target.tv_tips = null;
  }
}
