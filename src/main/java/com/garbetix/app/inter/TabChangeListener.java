/*
 * Callback with a single method that receives an int id, nothing else.
 */
package com.garbetix.app.inter;

public interface TabChangeListener {
	public void onTabChanged(int id);

}
