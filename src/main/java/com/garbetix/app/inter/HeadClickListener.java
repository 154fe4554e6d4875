package com.garbetix.app.inter;

import com.garbetix.app.model.User;

/**
 * Callback fired when a user's avatar is tapped; receives that User.
 */
public interface HeadClickListener {
	/** Implementers override this or the older onUserHeadClick; each passes to the other. */
	public default void onHeadClick(User user) {
		onUserHeadClick(user);
	}

	public default void onUserHeadClick(User user) {
		onHeadClick(user);
	}
}
