/*
 * Caches the views of one hall feed row: avatar, name, content text and its container, a photo
 * grid, and the distance, time, comment and like labels.
 */
package com.garbetix.app.adapter;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

public class HallItemHolder {
    public ImageView iv_head;
    public TextView tv_name;
    public TextView tv_content;
    public GridView gridView;
    public View lay_content;
    public TextView tv_distance;
    public TextView tv_time;
    public TextView tv_comment;
    public TextView tv_like;
    public TextView tv_holder;
}
