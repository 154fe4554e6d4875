/*
 * Finds the seven timeline row views and stores them on a TimeLineItemHolder; reset clears those
 * fields, and no click handlers are bound here.
 */
package com.garbetix.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class UserTimeLineAdapter$TimeLineItemHolder$$ViewInjector {
  /**
   * Each lookup is required, so a layout lacking one of these ids fails during inject; lay_year
   * and year_indicator stay plain View since the holder only changes their visibility.
   */
  public static void inject(Finder finder, UserTimeLineAdapter$TimeLineItemHolder target, Object source) {
    target.lay_year = finder.findRequiredView(source, 2131624619, "field 'lay_year'");
    target.year_indicator = finder.findRequiredView(source, 2131624620, "field 'year_indicator'");
    target.tv_year = (TextView) finder.findRequiredView(source, 2131624621, "field 'tv_year'");
    target.tv_month = (TextView) finder.findRequiredView(source, 2131624623, "field 'tv_month'");
    target.tv_city = (TextView) finder.findRequiredView(source, 2131624106, "field 'tv_city'");
    target.recyclerView = (RecyclerView) finder.findRequiredView(source, 2131624091, "field 'recyclerView'");
    target.progressBar = (ProgressBar) finder.findRequiredView(source, 2131624087, "field 'progressBar'");
  }

  /**
   * Only the holder's fields are cleared; the views themselves are untouched.
   */
  public static void reset(UserTimeLineAdapter$TimeLineItemHolder target) {
    target.lay_year = null;
    target.year_indicator = null;
    target.tv_year = null;
    target.tv_month = null;
    target.tv_city = null;
    target.recyclerView = null;
    target.progressBar = null;
  }
}
