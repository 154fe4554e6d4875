/*
 * Keeps the image and label of one background cell; it is stored as the cell view's tag so
 * selectItem can reach the label.
 */
package com.garbetix.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class UserBgGridAdapter$ItemHolder {
    final UserBgGridAdapter  owner;
    public ImageView image;
    public TextView label;

    UserBgGridAdapter$ItemHolder(UserBgGridAdapter adapter) {
        super();
        this.owner = adapter;
    }
}
