/*
 * Binds the tab strip, pager and search bar of SearchAct to views found by id; findRequiredView
 * fails if one is missing, and reset drops the three references so the activity no longer holds
 * the views.
 */
package com.garbetix.app;

import butterknife.ButterKnife;

import com.garbetix.app.widget.CustomViewPager;
import com.garbetix.app.widget.RectangleTab;
import com.garbetix.app.widget.SearchBar;

public class SearchAct$$ViewInjector
{
    public static void inject(final ButterKnife.Finder finder, final SearchAct searchAct, final Object o) {
        searchAct.mTab = (RectangleTab)finder.findRequiredView(o, 2131624090, "field 'mTab'");
        searchAct.mPagerV = (CustomViewPager)finder.findRequiredView(o, 2131624156, "field 'mPagerV'");
        searchAct.searchBar = (SearchBar)finder.findRequiredView(o, 2131624094, "field 'searchBar'");
    }
    
    public static void reset(final SearchAct searchAct) {
        searchAct.mTab = null;
        searchAct.mPagerV = null;
        searchAct.searchBar = null;
    }
}
