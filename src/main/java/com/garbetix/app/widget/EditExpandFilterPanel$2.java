/*
 * Receives the filter item chosen in the filter list and hands it to the panel, which records its
 * type and updates the GPU view's filter.
 */
package com.garbetix.app.widget;

import com.garbetix.app.adapter.FilterRecyclerAdapter$FilterItem;
import com.garbetix.app.adapter.FilterRecyclerAdapter$Listener;

class EditExpandFilterPanel$2
  implements FilterRecyclerAdapter$Listener
{
  final EditExpandFilterPanel panel;

  EditExpandFilterPanel$2(EditExpandFilterPanel panel)
  {
    this.panel = panel;
  }
  
  @Override
  public void onFilterSelected(FilterRecyclerAdapter$FilterItem item)
  {
    EditExpandFilterPanel.handleFilterItem(this.panel, item);
  }
}
