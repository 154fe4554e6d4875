/*
 * Caches one circle grid cell's photo and name views, stored as the cell's tag.
 */
package com.garbetix.app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public class CircleItemHolder {
    public ImageView iv_photo;
    public TextView tv_name;
}
