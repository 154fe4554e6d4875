/*
 * Pager adapter for the search tabs: the page count and titles come from the activity's tabTitles
 * array, and each position gets a new fragment chosen by index.
 */
package com.garbetix.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.garbetix.app.adapter.TabFragPageAdapter;
import com.garbetix.app.frag.BaseFragment;
import com.garbetix.app.frag.SearchSightFragment;
import com.garbetix.app.frag.SearchTagFragment;
import com.garbetix.app.frag.SearchUserFragment;
import com.garbetix.app.inter.TabSource;

import java.util.Arrays;
import java.util.List;

class SearchAct$MyAdapter extends TabFragPageAdapter implements TabSource {

    final SearchAct searchAct;
    public SearchAct$MyAdapter(SearchAct searchAct, FragmentManager fm) {
        super(fm);
        this.searchAct = searchAct;
    }

    @Override
    public Fragment createFragment(int position) {
        BaseFragment fragment = null;
        // Positions above 2 fall through and return null, so tabTitles must hold at most three
        // entries.
        switch (position) {
            case 0:
                fragment = new SearchTagFragment();
                break;
            case 1:
                fragment = new SearchUserFragment();
                break;
            case 2:
                fragment = new SearchSightFragment();
                break;
        }
        return fragment;
    }

    @Override
    public List<CharSequence> getTabTitles() {
        // Arrays.asList wraps the array without copying, so the list has a fixed size and reflects
        // the array.
        return Arrays.asList(searchAct.tabTitles);
    }

    @Override
    public int getCount() {
        return searchAct.tabTitles.length;
    }
}
