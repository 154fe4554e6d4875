/*
 * Callback for the panel's buttons: the flag is true for cancel and false for done.
 */
package com.garbetix.app.widget;

public interface EditExpandBottomPanel$Listener {
    public void onEditConfirmed(boolean isCancleEdit);
}
