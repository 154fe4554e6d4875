/*
 * Callback with a single method that receives only an int position.
 */
package com.garbetix.app.inter;

public interface OnItemClickListener {
	public void onItemClick(int position);
}
