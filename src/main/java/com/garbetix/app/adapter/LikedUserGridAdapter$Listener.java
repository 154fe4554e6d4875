/*
 * Lets the host react to liker taps; noteId names the post whose full liker list is wanted.
 */
package com.garbetix.app.adapter;

import com.garbetix.app.model.User;

/**
 * Taps in the liked-user strip of a post: one liker's avatar, or the "more" cell that opens the
 * full list for the post.
 */
public interface LikedUserGridAdapter$Listener {
	void onHeadClick(User user);

	void onLikedUsersClick(int noteId);
}
