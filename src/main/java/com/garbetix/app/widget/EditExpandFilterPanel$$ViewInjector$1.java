/*
 * Forwards a click on the view it is attached to into the panel's photoFilter, which shows the
 * filter list.
 */
package com.garbetix.app.widget;

import android.view.View;

final class EditExpandFilterPanel$$ViewInjector$1
  implements View.OnClickListener
{
  final EditExpandFilterPanel panel;

  EditExpandFilterPanel$$ViewInjector$1(EditExpandFilterPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void onClick(View view)
  {
    this.panel.photoFilter();
  }
}
