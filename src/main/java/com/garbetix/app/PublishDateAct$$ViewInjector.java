/*
 * Generated ButterKnife binder for the travel publish screen. inject resolves six required views
 * into the activity's fields and attaches click listeners that call travelDate and travelDays on
 * two more views. reset clears only the six fields. The listeners stay attached to their views.
 */
package com.garbetix.app;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

// This class is automatically generated. Do not modify.
public class PublishDateAct$$ViewInjector {
  public static void inject(Finder finder, final com.garbetix.app.PublishDateAct target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131624003, "field 'et_input'");
    target.et_input = (EditText)view;
    view = finder.findRequiredView(source, 2131624008, "field 'et_travel_route'");
    target.et_travel_route = (EditText)view;
    view = finder.findRequiredView(source, 2131624116, "field 'tv_date'");
    target.tv_date = (TextView)view;
    view = finder.findRequiredView(source, 2131624117, "field 'tv_days'");
    target.tv_days = (TextView)view;
    view = finder.findRequiredView(source, 2131624064, "field 'lay_photos'");
    target.lay_photos = (LinearLayout)view;
    view = finder.findRequiredView(source, 2131624011, "field 'mGridV'");
    target.mGridV = (GridView)view;
    // These two views are looked up only to attach listeners, so no field holds them.
    view = finder.findRequiredView(source, 2131624074, "method 'travelDate'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.travelDate();
        }
      });
    view = finder.findRequiredView(source, 2131624076, "method 'travelDays'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.travelDays();
        }
      });
  }

  /**
   * Nulls the view fields only. The click listeners set in inject are not removed.
   */
  public static void reset(com.garbetix.app.PublishDateAct target) {
    target.et_input = null;
    target.et_travel_route = null;
    target.tv_date = null;
    target.tv_days = null;
    target.lay_photos = null;
    target.mGridV = null;
  }
}
