/*
 * Click listener that forwards a click to the panel's onDoneEdit, which reports a confirmed edit
 * to the listener.
 */
package com.garbetix.app.widget;

import android.view.View;

final class EditExpandBottomPanel$$ViewInjector$2 implements View.OnClickListener {
    final EditExpandBottomPanel panel;

    EditExpandBottomPanel$$ViewInjector$2(EditExpandBottomPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        panel.onDoneEdit();
    }
}
