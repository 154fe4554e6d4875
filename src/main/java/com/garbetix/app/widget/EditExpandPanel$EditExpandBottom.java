/*
 * Bottom bar of the editing panel, holding the list container and a tips label, with cancel and
 * done actions that act on the owning panel. Both actions first close the text input if it is
 * showing. Otherwise they hide the whole bottom panel and report onEditFinished to the listener,
 * with true for cancel and false for done.
 */
package com.garbetix.app.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.R;

public class EditExpandPanel$EditExpandBottom {

    @InjectView(R.id.lay_container) LinearLayout lay_container;
    @InjectView(R.id.tv_tips) TextView tv_tips;

    final EditExpandPanel panel;

    public EditExpandPanel$EditExpandBottom(EditExpandPanel panel, View parent) {
        this.panel = panel;
        // Binds the annotated fields and click handlers from parent, so the bottom layout must
        // already be inflated when this runs.
        ButterKnife.inject(this, parent);
    }

    @OnClick(R.id.btn_cancle)
    void onCancelEdit() {
        if (panel.isInputShowing()) {
            panel.hideInput();
        } else {
            panel.hideBottomPanel();
            if (panel.listener != null)
                panel.listener.onEditFinished(true);
        }
    }

    @OnClick(R.id.btn_ok)
    void onDoneEdit() {
        if (panel.isInputShowing()) {
            // The text is read before hideInput because hideInput clears the field; an empty entry
            // is dropped without notifying the listener.
            String content = panel.et_input.getText().toString();
            panel.hideInput();
            if (!TextUtils.isEmpty(content) && panel.listener != null)
                panel.listener.onTextEntered(content);
        } else {
            panel.hideBottomPanel();
            if (panel.listener != null)
                panel.listener.onEditFinished(false);
        }
    }
}
