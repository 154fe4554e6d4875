/*
 * Click listener that forwards a click to the panel's onCancelEdit, which reports a cancelled edit
 * to the listener.
 */
package com.garbetix.app.widget;

import android.view.View;

final class EditExpandBottomPanel$$ViewInjector$1 implements View.OnClickListener {
    final EditExpandBottomPanel panel;

    EditExpandBottomPanel$$ViewInjector$1(EditExpandBottomPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View view) {
        panel.onCancelEdit();
    }
}
