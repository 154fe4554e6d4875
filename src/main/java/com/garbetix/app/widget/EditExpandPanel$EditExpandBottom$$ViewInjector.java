/*
 * Binds an EditExpandBottom to its inflated bottom layout. inject stores the container and tips
 * views in the bottom's fields and attaches listeners to two more views that call onCancelEdit and
 * onDoneEdit. reset clears only the two stored fields, because the two clickable views are never
 * kept in fields.
 */
package com.garbetix.app.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class EditExpandPanel$EditExpandBottom$$ViewInjector {
  public static void inject(Finder finder, final EditExpandPanel$EditExpandBottom target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624033, "field 'lay_container'");
    target.lay_container = (LinearLayout) view;
    view = finder.findRequiredView(source, 2131624144, "field 'tv_tips'");
    target.tv_tips = (TextView) view;
    view = finder.findRequiredView(source, 2131624310, "method 'onCancleEdit'");
    view.setOnClickListener(new EditExpandPanel$EditExpandBottom$$ViewInjector$1(target));
    view = finder.findRequiredView(source, 2131624311, "method 'onDoneEdit'");
    view.setOnClickListener(new EditExpandPanel$EditExpandBottom$$ViewInjector$2(target));
  }

  public static void reset(EditExpandPanel$EditExpandBottom target) {
    target.lay_container = null;
    target.tv_tips = null;
  }
}
