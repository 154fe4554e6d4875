/*
 * Fills an item holder's photo, content and indicator fields from source by id. reset clears them
 * back to null so the holder stops referencing the views.
 */
package com.garbetix.app.widget;

import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.R;

import butterknife.ButterKnife;

public class EditExpandBottomPanel$EditExpandBottomItemHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, EditExpandBottomPanel$EditExpandBottomItemHolder target, Object source) {
        // findRequiredView throws, naming the field, if the id is missing in source, so every one
        // of the three views must exist.
        target.iv_photo = (ImageView) finder.findRequiredView(source, R.id.iv_photo, "field 'iv_photo'");
        target.tv_content = (TextView) finder.findRequiredView(source, R.id.tv_content, "field 'tv_content'");
        target.tv_indictor = (TextView) finder.findRequiredView(source, R.id.tv_indictor, "field 'tv_indictor'");
    }

    public static void reset(EditExpandBottomPanel$EditExpandBottomItemHolder target) {
        target.iv_photo = null;
        target.tv_content = null;
        target.tv_indictor = null;
    }
}
