/*
 * Holds the head image and name text of one user grid cell; the constructor fills both from the
 * cell view through ButterKnife.
 */
package com.garbetix.app.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;

import butterknife.ButterKnife;
import butterknife.InjectView;

class UserGridAdapter$ItemHolder {
    @InjectView(R.id.iv_head) public ImageView iv_head;
    @InjectView(R.id.tv_name) public TextView tv_name;

    public UserGridAdapter$ItemHolder(View v) {
        ButterKnife.inject(this, v);
    }
}
