/*
 * Callback the filter list uses to hand over the item for the tapped row.
 */
package com.garbetix.app.adapter;

/**
 * Receives the filter the user picked in the list.
 */
public interface FilterRecyclerAdapter$Listener {
	void onFilterSelected(FilterRecyclerAdapter$FilterItem item);
}
