/*
 * One-method callback that hands a User object to whichever class implements it.
 */
package com.garbetix.app.inter;

import com.garbetix.app.model.User;

public interface HeadClickListener {
	public void onHeadClick(User user);
}
