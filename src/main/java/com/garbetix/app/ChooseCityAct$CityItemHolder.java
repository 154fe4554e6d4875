/*
 * Holds the two text views of one group row, kept in the row's tag for reuse.
 */
package com.garbetix.app;

import android.widget.TextView;

class CityItemHolder {

    public CityItemHolder(ChooseCityAct act) {
        this.activity = act;
    }

    final ChooseCityAct activity;
    public TextView highlightView;
    public TextView nameView;
}
