/*
 * Binds SearchUserFragment's progress bar, empty-data label and pull-to-refresh list by resource
 * id in inject. reset sets all three back to null so the fragment stops holding the views.
 */
package com.garbetix.app.frag;

import butterknife.ButterKnife.Finder;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SearchUserFragment$$ViewInjector {
  public static void inject(Finder finder, final com.garbetix.app.frag.SearchUserFragment target, Object source) {
    // findRequiredView fails, naming the field, if the source has no view with this id.
    target.progressBar = (android.widget.ProgressBar) finder.findRequiredView(source, 2131624087, "field 'progressBar'");
    target.tv_no_data = (android.widget.TextView) finder.findRequiredView(source, 2131624137, "field 'tv_no_data'");
    target.mPullListV = (PullToRefreshListView) finder.findRequiredView(source, 2131624089, "field 'mPullListV'");
  }

  public static void reset(com.garbetix.app.frag.SearchUserFragment target) {
    target.progressBar = null;
    target.tv_no_data = null;
    target.mPullListV = null;
  }
}
