/*
 * Click handler for a row's avatar: it passes the row's user to onHeadClick of the adapter's
 * headClickListener, skipping the call while that listener is null.
 */
package com.garbetix.app.adapter;

import android.view.View;

import com.garbetix.app.model.User;

class UserListAdapter$2 implements View.OnClickListener {
    final UserListAdapter  adapter;
    final User user;

    UserListAdapter$2(UserListAdapter adapter, User user) {
        super();
        this.adapter = adapter;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        if(this.adapter.headClickListener != null) {
            this.adapter.headClickListener.onHeadClick(this.user);
        }

    }
}
