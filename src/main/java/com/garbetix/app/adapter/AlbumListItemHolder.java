/*
 * Holds the name, time and four-grid image views of one album list row.
 */
package com.garbetix.app.adapter;

import android.widget.TextView;

import com.garbetix.app.widget.FourGridImage;

class AlbumListItemHolder {
    public TextView tv_name;
    public TextView tv_time;
    public FourGridImage fourGrid;
}
