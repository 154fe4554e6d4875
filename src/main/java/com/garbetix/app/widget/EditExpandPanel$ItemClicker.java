/*
 * Click listener for one bottom list row that reports the tapped view, together with the circle
 * the row was created for, to the panel's listener. The listener is read at click time, so one set
 * later is still used.
 */
package com.garbetix.app.widget;

import android.view.View;

class EditExpandPanel$ItemClicker implements View.OnClickListener {

    private NestedViewSwitcher.Circle circle;
    final EditExpandPanel panel;
    public EditExpandPanel$ItemClicker(EditExpandPanel panel, NestedViewSwitcher.Circle circle) {
        this.panel = panel;
        this.circle = circle;
    }

    @Override
    public void onClick(View view) {
        if (panel.listener != null)
            panel.listener.onItemClicked(view, circle);
    }
}
