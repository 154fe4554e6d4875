/*
 * Supplies the tab count, per-position ids, items, views and resource ids, plus whether tabs may
 * be selected.
 */
package com.garbetix.app.inter;

import android.view.View;
import android.view.ViewGroup;

public interface HorizontalTabSource {

	public int getCount();
	

	public long getTabItemId(int position);

	public Object getTabItem(int position);
	
	public View getTabView(int position, View convertView, ViewGroup parent);
	
	public int getTabResId(int position);
	
	public boolean canSelected();
}
