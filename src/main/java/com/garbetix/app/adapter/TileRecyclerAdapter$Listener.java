/*
 * Callbacks from the tile adapter: a chosen tile's bitmap, or a click on the first tile.
 */
package com.garbetix.app.adapter;

import android.graphics.Bitmap;

public interface TileRecyclerAdapter$Listener {
    void onBitmapLoaded(Bitmap bitmap);

    void onTileClicked();
}
