/*
 * Receives a liked-user load's outcome, keyed by the requested owner id.
 */
package com.garbetix.app.task;

import com.garbetix.app.model.User;

import java.util.List;

public interface NoteLikedUserLoader$UserCallBack{
	public void onSuccess(int ownerId, List<User> users);
	public void onFailure(int ownerId);
}
