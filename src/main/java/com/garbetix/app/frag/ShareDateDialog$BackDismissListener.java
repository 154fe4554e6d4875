/*
 * Callback that takes one flag when a dialog is dismissed; ShareDateDialog passes true unless an
 * item was picked.
 */
package com.garbetix.app.frag;

public interface ShareDateDialog$BackDismissListener{
        void onBackDismiss(boolean cancel);
    }
