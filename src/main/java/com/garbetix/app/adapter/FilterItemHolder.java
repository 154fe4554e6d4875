/*
 * Keeps the container, photo and text views of one filter row, so a RecyclerView row looks them up
 * once when the holder is built.
 */
package com.garbetix.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garbetix.app.R;

public class FilterItemHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.lay_container) View lay_container;
    @InjectView(R.id.iv_photo)
    public ImageView iv_photo;

    @InjectView(R.id.tv_content)
    public TextView tv_content;

    public FilterItemHolder(View itemView) {
        super(itemView);
        // The fields are filled here, so they can be used as soon as the constructor returns.
        ButterKnife.inject(this, itemView);
    }
}
