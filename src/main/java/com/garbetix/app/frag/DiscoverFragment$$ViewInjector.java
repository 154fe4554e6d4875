/*
 * Connects DiscoverFragment to its inflated view: it stores the pager in mPagerV and makes a click
 * on the publish view call publishDate.
 */
package com.garbetix.app.frag;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.garbetix.app.R;
import com.garbetix.app.widget.CustomViewPager;

public class DiscoverFragment$$ViewInjector {
  public static void inject(Finder finder, final DiscoverFragment target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field if the layout has no such view.
    view = finder.findRequiredView(source, R.id.pager, "field 'mPagerV'");
    target.mPagerV = (CustomViewPager) view;
    view = finder.findRequiredView(source, R.id.publish, "method 'publishDate'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View clicked) {
          target.publishDate();
        }
      });
  }

  /**
   * Clears only the pager field; the click listener stays on the view.
   */
  public static void reset(DiscoverFragment target) {
    target.mPagerV = null;
  }
}
