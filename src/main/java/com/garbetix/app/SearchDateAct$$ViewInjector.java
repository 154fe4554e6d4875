/*
 * Assigns SearchDateAct's search bar, grid container, progress bar and grid view from the source
 * through ButterKnife's Finder. reset clears all four again.
 */
package com.garbetix.app;

import butterknife.ButterKnife.Finder;

/**
 * Binds SearchDateAct's views, as ButterKnife 5 calls it (the class was missing).
 */
public class SearchDateAct$$ViewInjector {
  /**
   * findRequiredView throws if an id is absent and names the field from its last argument in the
   * error. A view of another type fails the cast.
   */
  public static void inject(Finder finder, final SearchDateAct target, Object source) {
    target.searchbar = (com.garbetix.app.widget.SearchBar) finder.findRequiredView(source, R.id.searchbar, "field 'searchbar'");
    target.lay_grid = finder.findRequiredView(source, R.id.lay_grid, "field 'lay_grid'");
    target.progressBar = (android.widget.ProgressBar) finder.findRequiredView(source, R.id.progressBar1, "field 'progressBar'");
    target.gridView = (android.widget.GridView) finder.findRequiredView(source, R.id.gridView1, "field 'gridView'");
  }

  public static void reset(SearchDateAct target) {
    target.searchbar = null;
    target.lay_grid = null;
    target.progressBar = null;
    target.gridView = null;
  }
}
