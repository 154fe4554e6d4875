/*
 * Static helper that finds HotActivityPager's views by id in source, assigns them to its fields
 * and wires tv_tips so a tap calls reloadData; reset nulls the same fields again.
 */
package com.garbetix.app.widget;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.garbetix.app.R;

/**
 * Binds HotActivityPager's views and the tips click, as ButterKnife 5 calls it (the class was missing).
 */
public class HotActivityPager$$ViewInjector {
  public static void inject(Finder finder, final HotActivityPager target, Object source) {
    target.mPagerV = (android.support.v4.view.ViewPager) finder.findRequiredView(source, R.id.vpager, "field 'mPagerV'");
    target.mIndicator = (com.viewpagerindicator.CirclePageIndicator) finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.progressBar = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    // The description names both the field and the method; findRequiredView uses it in its error
    // when the id is not found.
    View view = finder.findRequiredView(source, R.id.tv_tips, "field 'tv_tips' and method 'reloadData'");
    target.tv_tips = (android.widget.TextView) view;
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.reloadData();
      }
    });
  }

  /**
   * Only the field references are cleared; the click listener stays set on the tv_tips view.
   */
  public static void reset(HotActivityPager target) {
    target.mPagerV = null;
    target.mIndicator = null;
    target.progressBar = null;
    target.tv_tips = null;
  }
}
