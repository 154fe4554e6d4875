/*
 * Binds and releases the two views SysMsgFragment needs. inject looks up the empty-state label and
 * the pull-to-refresh list by id and casts each into its field, and reset sets both fields back to
 * null.
 */
package com.garbetix.app.frag;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garbetix.app.R;

public class SysMsgFragment$$ViewInjector {
  public static void reset(SysMsgFragment target) {
    target.tv_no_data = null;
    target.pullListV = null;
  }

  public static void inject(ButterKnife.Finder finder, SysMsgFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_no_data, "field 'tv_no_data'");
    target.tv_no_data = (TextView) view;
    view = finder.findRequiredView(source, R.id.pull_refresh_list, "field 'pullListV'");
    target.pullListV = (PullToRefreshListView) view;
  }
}
