/*
 * Looks up R.id.searchbar in the source, casts it to SearchBar and stores it in SearchDynamicAct's
 * searchbar field. reset sets the field back to null.
 */
package com.garbetix.app;

import butterknife.ButterKnife.Finder;

import com.garbetix.app.widget.SearchBar;

/**
 * Binds the search bar that SearchDynamicAct declares with @InjectView (the build runs no annotation
 * processor, so this class stands where the generated one would).
 */
public class SearchDynamicAct$$ViewInjector {
  public static void inject(Finder finder, final SearchDynamicAct target, Object source) {
    target.searchbar = (SearchBar) finder.findRequiredView(source, R.id.searchbar, "field 'searchbar'");
  }

  public static void reset(SearchDynamicAct target) {
    target.searchbar = null;
  }
}
