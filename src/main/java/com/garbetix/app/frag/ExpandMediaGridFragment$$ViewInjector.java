/*
 * Binds the fragment's progress bar, two message text views and pull-to-refresh grid from their
 * layout ids onto its package-visible fields, and each lookup is required to succeed; reset clears
 * the same four fields.
 */
package com.garbetix.app.frag;

import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.garbetix.app.R;

public class ExpandMediaGridFragment$$ViewInjector {
  public static void inject(Finder finder, final ExpandMediaGridFragment target, Object source) {
    target.pBar = (ProgressBar) finder.findRequiredView(source, R.id.pBar, "field 'pBar'");
    target.tv_no_data = (TextView) finder.findRequiredView(source, R.id.tv_no_data, "field 'tv_no_data'");
    target.tv_tips = (TextView) finder.findRequiredView(source, R.id.tv_tips, "field 'tv_tips'");
    target.mPullGridV = (PullToRefreshGridView) finder.findRequiredView(source, R.id.lv_pull, "field 'mPullGridV'");
  }

  /**
   * Nulls the four fields that inject assigns, so no view references stay on the fragment.
   */
  public static void reset(ExpandMediaGridFragment target) {
    target.pBar = null;
    target.tv_no_data = null;
    target.tv_tips = null;
    target.mPullGridV = null;
  }
}
