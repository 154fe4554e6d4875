/*
 * View holder for one bottom list row: the constructor binds the image, content text and indicator
 * views from the row, and the panel stores the holder as the row's tag so later text updates can
 * reach them.
 */
package com.garbetix.app.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.garbetix.app.R;

public class EditExpandPanel$EditExpandBottomItemHolder {
        @InjectView(R.id.iv_photo) public ImageView iv_photo;
        @InjectView(R.id.tv_text) public TextView tv_content;
        @InjectView(R.id.tv_title) public TextView tv_indictor;

        public EditExpandPanel$EditExpandBottomItemHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
