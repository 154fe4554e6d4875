/*
 * Base for screens that need a signed-in user; the constructor turns the login requirement on
 * before any lifecycle call runs.
 */
package com.garbetix.app;

/**
 * A screen for a signed-in user: opened without a session it sends the user to the login screen
 * and closes. A subclass that must stay open turns this off with setLoginRequired(false).
 */
public abstract class BaseSessionAct extends BaseActivity {

	public BaseSessionAct() {
		setLoginRequired(true);
	}
}
