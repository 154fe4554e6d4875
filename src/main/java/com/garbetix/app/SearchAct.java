/*
 * Search screen with a search bar above a tabbed pager. onCreate loads the tab titles, builds the
 * adapter from them, binds the tab strip to the pager and registers SearchAct$1. That listener
 * stores each submitted keyword and calls afterSetContentView to hand it to the current tab.
 */
package com.garbetix.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garbetix.app.widget.CustomViewPager;
import com.garbetix.app.widget.RectangleTab;
import com.garbetix.app.widget.SearchBar;

public class SearchAct extends BaseActivity {

    @InjectView(R.id.mTab)
    RectangleTab mTab;
    @InjectView(R.id.mPagerV)
    CustomViewPager mPagerV;
    @InjectView(R.id.searchBar)SearchBar searchBar;

    private final int tabTag = 0, tabUser = 1, tabSight = 2;

    CharSequence[] tabTitles = null;
    private SearchAct$MyAdapter adapter = null;

    public String keyword = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        ButterKnife.inject(this);

        searchBar.setListener(new SearchAct$1(this));

        // The titles must be loaded before the adapter is built, since its count and titles read
        // this array.
        tabTitles = getResources().getStringArray(R.array.search_options);
        adapter = new SearchAct$MyAdapter(this, getSupportFragmentManager());
        mPagerV.setAdapter(adapter);
        mTab.bindViewPager(mPagerV);
    }

    /**
     * Only the fragment of the current tab gets the keyword, and only if it implements
     * SearchAct$SearchImpl; the other tabs are not updated.
     */
    final void afterSetContentView() {
        Fragment fragment = adapter.getFragment(mTab.getCurrentItem());
        if (fragment instanceof SearchAct$SearchImpl) {
            ((SearchAct$SearchImpl) fragment).setKeyword(keyword);
        }
    }
}
