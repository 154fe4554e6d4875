/*
 * Puts a BaseEmoticonPager into a focusable, full-width PopupWindow whose height comes from the
 * emoticon_pager_height dimension. show needs an Activity because the popup is anchored at the
 * bottom of that activity's decor view. It first calls ensureLoaded, so loading starts if the
 * pager has no emoticons yet.
 */
package com.garbetix.app.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garbetix.app.R;
import com.garbetix.app.inter.EmoticonListener;

public class BaseEmoticonPopup {

    private PopupWindow popup;
    private BaseEmoticonPager pager = null;

    public BaseEmoticonPopup(Context context, EmoticonListener listener) {
        pager = new BaseEmoticonPager(context, null);
        pager.setEmoticonListener(listener);

        popup = new PopupWindow(context);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(context.getResources().getDimensionPixelSize(R.dimen.emoticon_pager_height));
        popup.setContentView(pager);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_background));
        popup.update();

        popup.setAnimationStyle(R.style.popup_animation);
    }

    public void show(Activity context) {
        pager.ensureLoaded();
        popup.showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

}
