/*
 * Callbacks the panel raises on cancel, on save with the path, and on a tile click.
 */
package com.garbetix.app.widget;

public abstract interface EditExpandFilterPanel$Listener
{
  public abstract void onCancel();

  public abstract void onSaved(String path);

  public abstract void onTileClicked();
}
