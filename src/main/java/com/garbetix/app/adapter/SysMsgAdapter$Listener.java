/*
 * Lets the host open the sender of a message from either the avatar or the name.
 */
package com.garbetix.app.adapter;

import com.garbetix.app.model.User;

/**
 * Receives taps on the sender's avatar or name in a system message row.
 */
public interface SysMsgAdapter$Listener {
	void onAvatarClick(User user);

	void onNameClick(User user);
}
