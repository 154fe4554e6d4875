/*
 * Forwards a click into the panel's cancelFilter, which hides the panel, resets the filter and
 * notifies the listener.
 */
package com.garbetix.app.widget;

import android.view.View;

final class EditExpandFilterPanel$$ViewInjector$3
  implements View.OnClickListener
{
  final EditExpandFilterPanel panel;

  EditExpandFilterPanel$$ViewInjector$3(EditExpandFilterPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void onClick(View view)
  {
    this.panel.cancelFilter();
  }
}
