/*
 * Binds an EditExpandBottomPanel to its views in ButterKnife style. inject looks up the container
 * and tips views in source and stores them in the panel's fields. It then wires the cancel and
 * done buttons to onCancelEdit and onDoneEdit through the two listener classes. reset nulls the
 * stored views but leaves the button listeners in place.
 */
package com.garbetix.app.widget;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbetix.app.R;

import butterknife.ButterKnife;

public class EditExpandBottomPanel$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final EditExpandBottomPanel target, Object source) {
        // findRequiredView throws, naming the field, when the id is not found in source.
        target.lay_container = (LinearLayout) finder.findRequiredView(source, R.id.lay_container, "field 'lay_container'");
        target.tv_tips = (TextView) finder.findRequiredView(source, R.id.tv_tips, "field 'tv_tips'");
        finder.findRequiredView(source, R.id.btn_cancel_edit, "method 'onCancleEdit'").setOnClickListener(new EditExpandBottomPanel$$ViewInjector$1(target));
        finder.findRequiredView(source, R.id.btn_done_edit, "method 'onDoneEdit'").setOnClickListener(new EditExpandBottomPanel$$ViewInjector$2(target));
    }

    public static void reset(EditExpandBottomPanel target) {
        target.lay_container = null;
        target.tv_tips = null;
    }
}
