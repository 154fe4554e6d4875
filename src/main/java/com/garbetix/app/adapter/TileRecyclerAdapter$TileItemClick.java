/*
 * Click handler for each tile after the first: on click it gets the tile's drawable as a Bitmap
 * through AsyncImage and hands it to onBitmapLoaded on the adapter's listener.
 */
package com.garbetix.app.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.garbetix.app.util.AsyncImage;

class TileRecyclerAdapter$TileItemClick implements View.OnClickListener {
    final TileRecyclerAdapter  adapter;
    private TileRecyclerAdapter$TileItem item;

    public TileRecyclerAdapter$TileItemClick(TileRecyclerAdapter adapter, TileRecyclerAdapter$TileItem item) {
        super();
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Fetched at click time, not at bind time, so binding does no work for it; the listener is
        // read here too, so it may change after binding.
        Bitmap bitmap = AsyncImage.getDrawableBitmap(this.item.resId);
        if(this.adapter.listener != null) {
            this.adapter.listener.onBitmapLoaded(bitmap);
        }

    }
}
