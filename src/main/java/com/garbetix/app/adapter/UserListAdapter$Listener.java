/*
 * Callback from the user list when a row's action button is clicked.
 */
package com.garbetix.app.adapter;

import com.garbetix.app.model.User;

public interface UserListAdapter$Listener {
    void onUserSelected(User user);
}
