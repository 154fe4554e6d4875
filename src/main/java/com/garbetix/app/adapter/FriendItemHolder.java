/*
 * Caches a friend row's avatar, name and check views.
 */
package com.garbetix.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class FriendItemHolder {
    public ImageView iv_head;
    public TextView tv_name;
    public TextView ic_check;
}
