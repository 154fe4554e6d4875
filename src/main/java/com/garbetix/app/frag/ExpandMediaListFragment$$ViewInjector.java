/*
 * Binds the four views of ExpandMediaListFragment by resource id in inject and clears the same
 * fields in reset. findRequiredView fails on a missing id and names the field in its message.
 */
package com.garbetix.app.frag;

import butterknife.ButterKnife.Finder;

import com.garbetix.app.R;

public class ExpandMediaListFragment$$ViewInjector {
  public static void inject(Finder finder, final com.garbetix.app.frag.ExpandMediaListFragment target, Object source) {
    target.pBar = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.pBar, "field 'pBar'");
    target.tv_no_data = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_no_data, "field 'tv_no_data'");
    target.tv_tips = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_tips, "field 'tv_tips'");
    target.mPullListV = (com.handmark.pulltorefresh.library.PullToRefreshListView) finder.findRequiredView(source, R.id.mPullListV, "field 'mPullListV'");
  }

  /**
   * Call this when the view is torn down, so the fragment holds no references to the old views.
   */
  public static void reset(com.garbetix.app.frag.ExpandMediaListFragment target) {
    target.pBar = null;
    target.tv_no_data = null;
    target.tv_tips = null;
    target.mPullListV = null;
  }
}
