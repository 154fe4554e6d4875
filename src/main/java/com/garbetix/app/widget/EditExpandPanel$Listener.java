/*
 * Callbacks the panel uses to report entered text, picture and gallery requests, the end of
 * editing and taps on list rows.
 */
package com.garbetix.app.widget;

import android.view.View;

public interface EditExpandPanel$Listener {
        void onTextEntered(String content);
        void onPictureRequested();
        void onGalleryRequested();
        void onEditFinished(boolean cancel);
        void onItemClicked(View view, NestedViewSwitcher.Circle circle);
    }
