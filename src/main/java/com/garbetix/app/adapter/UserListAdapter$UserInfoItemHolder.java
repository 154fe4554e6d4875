/*
 * Caches the five views of one contact row; kept as the row view's tag so each inflated row is
 * searched only once.
 */
package com.garbetix.app.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class UserListAdapter$UserInfoItemHolder {
    public Button actionButton;
    public ImageView avatar;
    public TextView nameView;
    public TextView ageView;
    public TextView signatureView;
    final UserListAdapter  owner;

    UserListAdapter$UserInfoItemHolder(UserListAdapter adapter) {
        super();
        this.owner = adapter;
    }
}
