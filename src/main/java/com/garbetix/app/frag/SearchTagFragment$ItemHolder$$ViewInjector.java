/*
 * Fills an ItemHolder's name and count labels from a row view by resource id, and reset clears
 * both fields again.
 */
package com.garbetix.app.frag;

import butterknife.ButterKnife.Finder;

public class SearchTagFragment$ItemHolder$$ViewInjector {
  public static void inject(Finder finder, final com.garbetix.app.frag.SearchTagFragment$ItemHolder target, Object source) {
    // Each lookup fails, naming the field, if the row lacks that view.
    target.tv_name = (android.widget.TextView) finder.findRequiredView(source, 2131624135, "field 'tv_name'");
    target.tv_count = (android.widget.TextView) finder.findRequiredView(source, 2131624111, "field 'tv_count'");
  }

  public static void reset(com.garbetix.app.frag.SearchTagFragment$ItemHolder target) {
    target.tv_name = null;
    target.tv_count = null;
  }
}
