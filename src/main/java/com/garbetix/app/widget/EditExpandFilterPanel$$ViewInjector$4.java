/*
 * Forwards a click into the panel's doneFilter, which either acts as cancel or starts saving the
 * photo.
 */
package com.garbetix.app.widget;

import android.view.View;

final class EditExpandFilterPanel$$ViewInjector$4
  implements View.OnClickListener
{
  final EditExpandFilterPanel panel;

  EditExpandFilterPanel$$ViewInjector$4(EditExpandFilterPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void onClick(View view)
  {
    this.panel.doneFilter();
  }
}
