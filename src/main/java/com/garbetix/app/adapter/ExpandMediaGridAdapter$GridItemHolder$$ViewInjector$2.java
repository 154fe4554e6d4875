/*
 * Click listener that forwards any click on its view to the holder's onHeadClick; the view
 * injector attaches it to the avatar image view.
 */
package com.garbetix.app.adapter;

import android.view.View;

final class ExpandMediaGridAdapter$GridItemHolder$$ViewInjector$2 implements View.OnClickListener {
    final ExpandMediaGridAdapter$GridItemHolder val$target;

    ExpandMediaGridAdapter$GridItemHolder$$ViewInjector$2(ExpandMediaGridAdapter$GridItemHolder gridItemHolder) {
        this.val$target = gridItemHolder;
    }

    @Override
    public void onClick(View p1) {
        this.val$target.onHeadClick();
    }
}
