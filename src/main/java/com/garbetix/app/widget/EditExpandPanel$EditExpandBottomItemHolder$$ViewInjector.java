/*
 * Fills an EditExpandBottomItemHolder from an inflated list row: inject looks up the photo,
 * content and indicator views through the finder and casts them into the holder's fields, and
 * reset sets all three fields back to null.
 */
package com.garbetix.app.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class EditExpandPanel$EditExpandBottomItemHolder$$ViewInjector {
  public static void inject(Finder finder, EditExpandPanel$EditExpandBottomItemHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624021, "field 'iv_photo'");
    target.iv_photo = (ImageView) view;
    view = finder.findRequiredView(source, 2131624110, "field 'tv_content'");
    target.tv_content = (TextView) view;
    view = finder.findRequiredView(source, 2131624129, "field 'tv_indictor'");
    target.tv_indictor = (TextView) view;
  }

  public static void reset(EditExpandPanel$EditExpandBottomItemHolder target) {
    target.iv_photo = null;
    target.tv_content = null;
    target.tv_indictor = null;
  }
}
