/*
 * Click handler for a row's action button: it passes the row's user to onUserSelected on the
 * adapter's listener, checking that listener for null on each click.
 */
package com.garbetix.app.adapter;

import android.view.View;

import com.garbetix.app.model.User;

class UserListAdapter$1 implements View.OnClickListener {
    final UserListAdapter  adapter;
    final User user;

    UserListAdapter$1(UserListAdapter adapter, User user) {
        super();
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        if(this.adapter.listener != null) {
            this.adapter.listener.onUserSelected(this.user);
        }

    }
}
