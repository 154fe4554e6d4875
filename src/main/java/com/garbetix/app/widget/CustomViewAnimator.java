/*
 * Shows one child of a FrameLayout at a time, switching between children with optional enter and
 * exit animations in the manner of the platform ViewAnimator. setDisplayedChild wraps the
 * requested index into range, stores it in displayedChild and calls showChild. showChild makes
 * that child VISIBLE and the others GONE, starting inAnimation and outAnimation when animation
 * applies. The add and remove overrides keep displayedChild pointing into the child list. When the
 * list empties they reset firstTime, so the next first show follows animateFirstView again.
 * Subclasses choose how many children take part by overriding getAnimateChildCount.
 */
package com.garbetix.app.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.Animation;
import android.widget.FrameLayout;

/**
 * 参考 {@link android.widget.ViewAnimator}实现
 */
public class CustomViewAnimator extends FrameLayout {

    /**
     * Index of the child currently shown. setDisplayedChild keeps it between 0 and count-1, and it
     * goes back to 0 when the children are all removed.
     */
    int displayedChild = 0;

    Animation inAnimation;
    Animation outAnimation;

    /**
     * True until a child has been shown. Together with animateFirstView it decides whether that
     * first show is animated.
     */
    boolean firstTime = true;
    boolean animateFirstView = true;

    public CustomViewAnimator(Context context) {
        super(context);
        init(context, null);
    }

    public CustomViewAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // GONE children are measured too, so the frame sizes to fit its largest child instead of
        // resizing as children are swapped.
        setMeasureAllChildren(true);
    }

    public void showNext() {
        // Past the last child this wraps to 0 through setDisplayedChild.
        setDisplayedChild(displayedChild + 1);
    }

    void showChild(int whichChild) {
        // Animates unless this is the first show and animateFirstView is false. For example,
        // firstTime true and animateFirstView false give animate false.
        showChildAnimated(whichChild, !firstTime || animateFirstView);
    }

    void showChildAnimated(int whichChild, boolean animate) {
        // Only the first getAnimateChildCount children are toggled, so a subclass override decides
        // which children take part.
        final int nChildren = getAnimateChildCount();
        for (int i = 0; i < nChildren; i++) {
            final View v = getChildAt(i);
            if (i == whichChild) { // 要显示的View
                if (animate && inAnimation != null) {
                    // 应用动画
                    v.startAnimation(inAnimation);
                }
                v.setVisibility(VISIBLE);
                // Cleared only once a child is actually shown, so later shows are always eligible
                // for animation.
                firstTime = false;
            } else { // 其他View
                // The exit animation runs only on a child that was visible, so children already
                // hidden are not animated out. Otherwise a leftover inAnimation is cleared so it
                // stops running on a hidden child.
                if (animate && (outAnimation != null) && (v.getVisibility() == View.VISIBLE)) {
                    v.startAnimation(outAnimation); // 应用动画
                } else if (v.getAnimation() == inAnimation)
                    // 取消动画
                    v.clearAnimation();
                v.setVisibility(GONE);
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only the first child to arrive starts visible; later ones start GONE until
        // setDisplayedChild picks them.
        if (getAnimateChildCount() == 1) {
            child.setVisibility(View.VISIBLE);
        } else {
            child.setVisibility(View.GONE);
        }
        // Inserting at or before the shown index shifts that child right, so the index is bumped
        // to keep the same child on screen. For example, showing 1 and inserting at 0 moves it to
        // 2. An index of -1 appends and needs no change.
        if (index >= 0 && displayedChild >= index) {
            setDisplayedChild(displayedChild + 1);
        }
    }

    public int getAnimateChildCount() {
        return getChildCount();
    }

    public boolean getAnimateFirstView() {
        return animateFirstView;
    }

    @Override
    public int getBaseline() {
        // Baseline alignment follows the shown child and falls back to the frame's own baseline
        // when there is none.
        return (getCurrentView() != null) ? getCurrentView().getBaseline()
                : super.getBaseline();
    }

    public View getCurrentView() {
        return getChildAt(displayedChild);
    }

    public int getDisplayedChild() {
        return displayedChild;
    }

    public Animation getInAnimation() {
        return inAnimation;
    }

    public Animation getOutAnimation() {
        return outAnimation;
    }


    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class to accessibility services instead of FrameLayout.
        event.setClassName(CustomViewAnimator.class.getName());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // AccessibilityNodeInfo.setClassName exists from API 14, hence the runtime guard.
        if (Build.VERSION.SDK_INT >= 14) {
            info.setClassName(CustomViewAnimator.class.getName());
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Emptied container: start over from index 0 and let the next first show follow
        // animateFirstView again.
        displayedChild = 0;
        firstTime = true;
    }

    @Override
    public void removeView(View view) {
        final int index = indexOfChild(view);
        if (index >= 0) {
            removeViewAt(index);
        }
    }

    @Override
    public void removeViewAt(int index) {
        super.removeViewAt(index);
        final int nChildren = getAnimateChildCount();
        if (nChildren == 0) {
            displayedChild = 0;
            firstTime = true;
        } else if (displayedChild >= nChildren) {
            // The shown index now points past the end, so the new last child is shown. For
            // example, three children showing 2, remove 2, and child 1 is shown.
            setDisplayedChild(nChildren - 1);
        } else if (displayedChild == index) {
            // We removed the child being displayed
            setDisplayedChild(displayedChild);
        }
    }


    @Override
    public void removeViewInLayout(View view) {
        // Routed through removeView so the displayed-index bookkeeping also runs for removals
        // during layout.
        removeView(view);
    }


    @Override
    public void removeViews(int start, int count) {
        super.removeViews(start, count);
        if (getAnimateChildCount() == 0) {
            displayedChild = 0;
            firstTime = true;
        } else if (displayedChild >= start && displayedChild < start + count) {
            // The shown child lay inside the removed range, so the same index now names another
            // child and is shown afresh. If that index is past the end, it wraps to 0.
            setDisplayedChild(displayedChild);
        }
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        // Same bookkeeping as removeViews.
        removeViews(start, count);
    }

    public void setAnimateFirstView(boolean animate) {
        animateFirstView = animate;
    }

    /**
     * 显示指定位置的View
     *
     * @param whichChild the index of the child to be shown
     */
    public void setDisplayedChild(int whichChild) {
        // Out-of-range indices wrap: with three children, 3 becomes 0 and -1 becomes 2.
        displayedChild = whichChild;
        if (whichChild >= getAnimateChildCount()) {
            displayedChild = 0;
        } else if (whichChild < 0) {
            displayedChild = getAnimateChildCount() - 1;
        }
        // Must be read before showChild runs.
        boolean hasFocus = getFocusedChild() != null;

        // This will clear old focus if we had it
        showChild(displayedChild);

        // Try to retake focus if we had it
        if (hasFocus) {
            requestFocus(FOCUS_FORWARD);
        }
    }

    /**
     * Sets which animation is used when a view is brought into view
     *
     * @param inAnimation the incoming animation
     */
    public void setInAnimation(Animation inAnimation) {
        // Takes effect on the next show; null turns the entrance animation off.
        this.inAnimation = inAnimation;
    }

    /**
     * Sets which animation is used when a view is dismissed
     *
     * @param outAnimation the outgoing animation
     */
    public void setOutAnimation(Animation outAnimation) {
        // Takes effect on the next show; null turns the exit animation off.
        this.outAnimation = outAnimation;
    }

}
