/*
 * Binds the publish screen's views to the activity's fields, wires its click handlers, and later
 * clears those fields. inject looks up each view by numeric id through the supplied finder and
 * casts it to the field's widget type. Each clickable view gets one of the numbered listener
 * classes, which forwards to the matching activity method. reset nulls the six view fields and
 * leaves the listeners attached.
 */
package com.garbetix.app;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PublishExpandPhotoAct$$ViewInjector {
  /**
   * The quoted string passed with each lookup names the field or method that needed that view.
   */
  public static void inject(ButterKnife.Finder finder, PublishExpandPhotoAct target, Object source) {
    target.et_input = (EditText) finder.findRequiredView(source, 2131624003, "field 'et_input'");
    View view;
    view = finder.findRequiredView(source, 2131624021, "field 'iv_photo' and method 'onPhotoClick'");
    target.iv_photo = (ImageView) view;
    view.setOnClickListener(new PublishExpandPhotoAct$$ViewInjector$1(target));
    target.tv_tag = (TextView) finder.findRequiredView(source, 2131624142, "field 'tv_tag'");
    target.tv_address = (TextView) finder.findRequiredView(source, 2131624098, "field 'tv_address'");
    view = finder.findRequiredView(source, 2131623991, "field 'btn_write_weibo' and method 'shareWeibo'");
    target.btn_write_weibo = (Button) view;
    view.setOnClickListener(new PublishExpandPhotoAct$$ViewInjector$2(target));
    view = finder.findRequiredView(source, 2131623993, "field 'btn_write_wxpy' and method 'shareWeixinPy'");
    target.btn_write_wxpy = (Button) view;
    view.setOnClickListener(new PublishExpandPhotoAct$$ViewInjector$3(target));
    // Back, done, tag and location views only get listeners and no field, so reset has nothing to
    // clear for them.
    view = finder.findRequiredView(source, 2131623944, "method 'onBack'");
    view.setOnClickListener(new PublishExpandPhotoAct$$ViewInjector$4(target));
    view = finder.findRequiredView(source, 2131623948, "method 'onDone'");
    view.setOnClickListener(new PublishExpandPhotoAct$$ViewInjector$5(target));
    view = finder.findRequiredView(source, 2131624221, "method 'addTag'");
    view.setOnClickListener(new PublishExpandPhotoAct$$ViewInjector$6(target));
    view = finder.findRequiredView(source, 2131624222, "method 'addLocation'");
    view.setOnClickListener(new PublishExpandPhotoAct$$ViewInjector$7(target));
  }

  public static void reset(PublishExpandPhotoAct target) {
    target.et_input = null;
    target.iv_photo = null;
    target.tv_tag = null;
    target.tv_address = null;
    target.btn_write_weibo = null;
    target.btn_write_wxpy = null;
  }
}
