/*
 * Search bar listener: typing is ignored, and a submitted query is stored as the activity's
 * keyword and passed to the current tab.
 */
package com.garbetix.app;

import com.garbetix.app.widget.SearchBar;

class SearchAct$1 implements SearchBar.SearchBarListener {

    final SearchAct activity;
    SearchAct$1(SearchAct activity){
        this.activity = activity;
    }
    @Override
    public void onTextChanged(CharSequence s) {

    }

    @Override
    public void onSearch(String result) {
        activity.keyword = result;
        activity.afterSetContentView();
    }
}
