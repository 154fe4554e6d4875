/*
 * Carries the two follow flags of another user. Both start false and change only through the
 * setters.
 */
package com.garbetix.app.model;

/**
 * Payload of the follow state of another user: following is whether the signed-in user follows
 * them, friend whether they follow each other.
 */
public class FollowData {

	/**
	 * friend is stored apart from following, and nothing here keeps the two consistent, so any
	 * pair of values can be held.
	 */
	private boolean friend;
	private boolean following;

	public boolean isFriend() {
		return friend;
	}

	public void setFriend(boolean friend) {
		this.friend = friend;
	}

	public boolean isfollowing() {
		return following;
	}

	public void setFollowing(boolean following) {
		this.following = following;
	}
}
