/*
 * Connects the tile list to the panel. A loaded tile bitmap becomes the visible overlay image, and
 * a tile click is passed on to the panel's listener, which may be absent.
 */
package com.garbetix.app.widget;

import android.graphics.Bitmap;

import com.garbetix.app.adapter.TileRecyclerAdapter$Listener;

class EditExpandFilterPanel$3
  implements TileRecyclerAdapter$Listener
{
  final EditExpandFilterPanel panel;

  EditExpandFilterPanel$3(EditExpandFilterPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void onBitmapLoaded(Bitmap bitmap)
  {
    this.panel.showBitmap(bitmap);
  }
  
  @Override
  public void onTileClicked()
  {
    if (this.panel.listener != null) {
      this.panel.listener.onTileClicked();
    }
  }
}
