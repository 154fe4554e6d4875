/*
 * CustomViewAnimator with a cap on its children, which are built by a factory, switching between
 * children 0 and 1. addView enforces the cap set by setChildLimit. setFactory then fills the
 * switcher up to that cap, using makeView for the first two slots and makeDefaultView for any
 * beyond. getAnimateChildCount is fixed at 2, so showing, wrapping and hiding act only on the
 * first two children.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

public class CustomViewSwitcher extends CustomViewAnimator {

    /**
     * Cap checked by addView. Set it before setFactory, which adds this many children.
     */
    private int childLimit = 2;
    private final int initialChildLimit = 2;

    public CustomViewSwitcher(Context context) {
        super(context);
    }

    public CustomViewSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    CustomViewSwitcher$CustomViewFactory factory;

    private View addViewFromFactory() {
        View v = factory.makeView();
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        // Views without params fill the width and wrap their height. Any params a view does carry
        // must be FrameLayout.LayoutParams for the cast.
        if (lp == null) lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(v, lp);
        return v;
    }

    private View addPlaceholderView() {
        View v = factory.makeDefaultView();
        LayoutParams lp = (LayoutParams) v.getLayoutParams();
        if (lp == null) lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        addView(v, lp);
        return v;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int count = getChildCount();
        // With the default limit of 2, a third add throws IllegalStateException.
        if (count < childLimit) {
            super.addView(child, index, params);
        } else {
            throw new IllegalStateException(String.format(
                    "Can't add more than %d views to a CustomViewSwitcher", childLimit));
        }
    }

    public void resetChildVisibility() {
        // Resetting firstTime makes the next show obey animateFirstView again; displayedChild is
        // left unchanged.
        firstTime = true;
        for (int i = 0; i < getAnimateChildCount(); i++) {
            View child = getChildAt(i);
            if (child != null) {
                child.setVisibility(GONE);
            }
        }
    }


    @Override
    public int getAnimateChildCount() {
        return 2;
    }

    public View getNextView() {
        // When child 0 is shown this returns child 1; for any other index it returns child 0.
        return getChildAt((displayedChild == 0) ? 1 : 0);
    }


    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(CustomViewSwitcher.class.getName());
    }


    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        if (Build.VERSION.SDK_INT >= 14) {
            info.setClassName(CustomViewSwitcher.class.getName());
        }
    }

    public void setChildLimit(int childLimit) {
        this.childLimit = childLimit;
    }

    public void setFactory(CustomViewSwitcher$CustomViewFactory factory) {
        this.factory = factory;
        // Add initial views
        for (int i = 0; i < childLimit; i++) {
            // With childLimit 3, this adds two makeView children and then one placeholder.
            if (i < getAnimateChildCount()) {
                addViewFromFactory();
            } else {
                addPlaceholderView();
            }
        }
    }
}
