/*
 * Pairs one drawable resource id with its adapter; the adapter keeps one per tile, in display
 * order.
 */
package com.garbetix.app.adapter;

class TileRecyclerAdapter$TileItem {
    int resId;
    final TileRecyclerAdapter  adapter;

    TileRecyclerAdapter$TileItem(TileRecyclerAdapter adapter, int resId) {
        super();
        this.adapter = adapter;
        this.resId = resId;
    }
}
