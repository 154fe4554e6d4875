/*
 * Binds the panel's views from a layout. Each view is looked up by id, cast to its field's type
 * where it has a field, and given a click listener that calls back into the panel. The filter and
 * tile buttons are both stored and clickable, while cancel and done only get listeners.
 */
package com.garbetix.app.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife.Finder;

public class EditExpandFilterPanel$$ViewInjector {
  public static void inject(Finder finder, EditExpandFilterPanel target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624314, "field 'btn_filter' and method 'photoFilter'");
    target.btn_filter = (Button) view;
    view.setOnClickListener(
      new EditExpandFilterPanel$$ViewInjector$1(target));
    view = finder.findRequiredView(source, 2131624315, "field 'btn_tile' and method 'photoTile'");
    target.btn_tile = (Button) view;
    view.setOnClickListener(
        new EditExpandFilterPanel$$ViewInjector$2(target));
    target.mRecyclerView = (RecyclerView) finder.findRequiredView(source, 2131624091, "field 'mRecyclerView'");
    target.mRecyclerTile = (RecyclerView) finder.findRequiredView(source, 2131624316, "field 'mRecyclerTile'");
    view = finder.findRequiredView(source, 2131624312, "method 'cancelFilter'");
    view.setOnClickListener(
        new EditExpandFilterPanel$$ViewInjector$3(target));
    view = finder.findRequiredView(source, 2131624313, "method 'doneFilter'");
    view.setOnClickListener(
        new EditExpandFilterPanel$$ViewInjector$4(target));
  }

  /**
   * Clears only the stored view fields, and the click listeners set by inject stay on the views.
   */
  public static void reset(EditExpandFilterPanel target) {
    target.btn_filter = null;
    target.btn_tile = null;
    target.mRecyclerView = null;
    target.mRecyclerTile = null;
  }
}
