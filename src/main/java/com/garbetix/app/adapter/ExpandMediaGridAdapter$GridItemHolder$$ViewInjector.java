/*
 * Fills a grid holder's view fields from an inflated cell and clears them again. inject looks up
 * each required view by resource id inside source, casts it into the matching holder field, and
 * gives the photo, head and like views a listener that calls back into the same holder. reset
 * nulls the five view fields but leaves media and listener as they are.
 */
package com.garbetix.app.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

public class ExpandMediaGridAdapter$GridItemHolder$$ViewInjector {
    public static void reset(ExpandMediaGridAdapter$GridItemHolder target) {
        target.iv_photo = null;
        target.iv_video = null;
        target.iv_head = null;
        target.tv_name = null;
        target.btn_like = null;
    }

    public static void inject(Finder finder, ExpandMediaGridAdapter$GridItemHolder target, Object source) {
        // ButterKnife's findRequiredView fails when no view has this id, and the text names the
        // field in that error, so a layout missing any of these five views breaks inject.
        View view = finder.findRequiredView(source, 2131624021, "field 'iv_photo' and method 'onItemClick'");
        target.iv_photo = (ImageView) view;
        view.setOnClickListener(new ExpandMediaGridAdapter$GridItemHolder$$ViewInjector$1(target));
        target.iv_video = (ImageView) finder.findRequiredView(source, 2131624322, "field 'iv_video'");
        View view2 = finder.findRequiredView(source, 2131624019, "field 'iv_head' and method 'onHeadClick'");
        target.iv_head = (ImageView) view2;
        view2.setOnClickListener(new ExpandMediaGridAdapter$GridItemHolder$$ViewInjector$2(target));
        target.tv_name = (TextView) finder.findRequiredView(source, 2131624135, "field 'tv_name'");
        View view3 = finder.findRequiredView(source, 2131623961, "field 'btn_like' and method 'onLike'");
        target.btn_like = (Button) view3;
        view3.setOnClickListener(new ExpandMediaGridAdapter$GridItemHolder$$ViewInjector$3(target));
    }
}
