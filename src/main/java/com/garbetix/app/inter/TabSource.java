/*
 * Supplies a list of CharSequence titles through its single getter method.
 */
package com.garbetix.app.inter;

import java.util.List;

public interface TabSource {
	List<CharSequence> getTabTitles();
}
