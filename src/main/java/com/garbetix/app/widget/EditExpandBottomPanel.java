/*
 * Relays the edit panel's cancel and done clicks to one listener as onEditConfirmed(true) or
 * onEditConfirmed(false). Its view fields and click wiring come from
 * EditExpandBottomPanel$$ViewInjector.
 */
package com.garbetix.app.widget;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbetix.app.R;

import butterknife.InjectView;
import butterknife.OnClick;

public class EditExpandBottomPanel {

    @InjectView(R.id.lay_container)LinearLayout lay_container;
    @InjectView(R.id.tv_tips) TextView tv_tips;

    private EditExpandBottomPanel$Listener listener;

    public void setListener(EditExpandBottomPanel$Listener listener) {
        this.listener = listener;
    }

    @OnClick(R.id.btn_cancel_edit)
    void onCancelEdit() {
        // With no listener set, clicks are ignored.
        if(listener != null) {
            listener.onEditConfirmed(true);
        }
    }

    @OnClick(R.id.btn_done_edit)
    void onDoneEdit() {
        if(listener != null) {
            listener.onEditConfirmed(false);
        }
    }
}
