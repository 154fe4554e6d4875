/*
 * Click listener that forwards any click on its view to the holder's onLikeClick; the view
 * injector attaches it to the like button.
 */
package com.garbetix.app.adapter;

import android.view.View;

final class ExpandMediaGridAdapter$GridItemHolder$$ViewInjector$3 implements View.OnClickListener {
    final ExpandMediaGridAdapter$GridItemHolder val$target;

    ExpandMediaGridAdapter$GridItemHolder$$ViewInjector$3(ExpandMediaGridAdapter$GridItemHolder gridItemHolder) {
        this.val$target = gridItemHolder;
    }

    @Override
    public void onClick(View p1) {
        this.val$target.onLikeClick();
    }
}
