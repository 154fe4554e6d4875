/*
 * ViewPager whose swipe paging can be switched off. While pagingEnabled is false, both touch hooks
 * return false without calling ViewPager, so drags neither intercept touches nor turn pages.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    /**
     * Defaults to true, so the view acts as a plain ViewPager until setPagingEnable(false).
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    /**
     * 设置滚动状态
     * @param enable 是否允许滚动
     */
    public void setPagingEnable(boolean enable) {
        this.pagingEnabled = enable;
    }
}
