/*
 * Forwards a click on the view it is attached to into the panel's photoTile, which shows the tile
 * list.
 */
package com.garbetix.app.widget;

import android.view.View;

final class EditExpandFilterPanel$$ViewInjector$2
  implements View.OnClickListener
{
  final EditExpandFilterPanel panel;

  EditExpandFilterPanel$$ViewInjector$2(EditExpandFilterPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void onClick(View view)
  {
    this.panel.photoTile();
  }
}
