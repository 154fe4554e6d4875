/*
 * Hides and clears the panel's overlay image when the overlay view reports that it was closed.
 */
package com.garbetix.app.widget;

class EditExpandFilterPanel$1
  implements EditImageView$Listener
{
  final EditExpandFilterPanel panel;

  EditExpandFilterPanel$1(EditExpandFilterPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void onClose()
  {
    this.panel.hideEditImage();
  }
}
