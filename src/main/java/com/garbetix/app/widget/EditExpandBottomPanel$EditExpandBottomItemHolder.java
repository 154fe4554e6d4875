/*
 * Holds the photo, content and indicator views of one panel item. Its ViewInjector fills them and
 * its reset clears them.
 */
package com.garbetix.app.widget;

import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;

import butterknife.InjectView;

public class EditExpandBottomPanel$EditExpandBottomItemHolder {
    @InjectView(R.id.iv_photo) public ImageView iv_photo;
    @InjectView(R.id.tv_content) public TextView tv_content;
    @InjectView(R.id.tv_indictor) public TextView tv_indictor;
}
