/*
 * One click handler shared by the first tile: it calls onTileClicked on the adapter's listener,
 * read at click time so a null listener is skipped.
 */
package com.garbetix.app.adapter;

import android.view.View;

class TileRecyclerAdapter$1 implements View.OnClickListener {
    final TileRecyclerAdapter  adapter;
    TileRecyclerAdapter$1(TileRecyclerAdapter  adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        if(this.adapter.listener != null) {
            this.adapter.listener.onTileClicked();
        }

    }
}
