/*
 * Extends ViewPager so that a listener decides which horizontal moves the pager declines to
 * intercept, leaving them to child views. On each intercept call the listener gets the raw
 * coordinates saved at the last finger-down. Its answer either makes a move return false early or
 * lets it fall through to ViewPager's normal handling. The fields a and b carry the tracked
 * pointer's last x and id from one touch event to the next.
 */
package com.android.ex.photo.views;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose {@link OnInterceptTouchListener} can keep it from paging
 * to the left and/or right.
 */
public class PhotoViewPager extends ViewPager {

    public enum InterceptType {
        NONE,LEFT,RIGHT,BOTH
    }
    public interface OnInterceptTouchListener{
        InterceptType a(float downRawX, float downRawY);
    }
    private float d; // 手指按下 y 绝对位置

    private float c; // 手指按下 x 绝对位置

    /**
     * Consulted on every intercept call; when null the type stays NONE and the pager behaves like
     * a plain ViewPager.
     */
    private OnInterceptTouchListener e;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Last x of the tracked pointer in view coordinates, the baseline each move is compared
     * against and then advanced to.
     */
    private float a;


    /**
     * Id of the tracked pointer; set on down, moved to the remaining pointer on secondary up, and
     * set to INVALID_POINTER_ID on up or cancel.
     */
    private int b;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        InterceptType interceptType = InterceptType.NONE;
        if (e != null) {
            // Runs before the switch, so on an ACTION_DOWN the listener still sees the coordinates
            // from the previous gesture.
            interceptType = e.a(c, d);
        }

        boolean canScrollLeft = interceptType == InterceptType.BOTH
                || interceptType == InterceptType.LEFT;
        boolean canScrollRight = interceptType == InterceptType.BOTH
                || interceptType == InterceptType.RIGHT;

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                a = ev.getX();
                c = ev.getRawX();
                d = ev.getRawY();
                b = MotionEventCompat.getPointerId(ev, 0);
                break;

            case MotionEvent.ACTION_MOVE:

                if (!canScrollLeft && !canScrollRight)
                    break;
                if (b == MotionEvent.INVALID_POINTER_ID)
                    break;
                final int pointerIndex = MotionEventCompat.findPointerIndex(ev,
                        b);

                float x = MotionEventCompat.getX(ev, pointerIndex);
                // moves in a blocked direction are never intercepted
                if (canScrollLeft && canScrollRight) {
                    a = x;
                    return false;
                }

                // Example with LEFT: a is 100 and x is 130, so this returns false and a becomes
                // 130; at x 80 the move instead breaks out to super.
                if (canScrollLeft && x > a) { // 向右滑动，动作为拉动
                    a = x;
                    return false;
                }

                if (canScrollRight && x < a) { // 向左滑动，动作向左拉动
                    a = x;
                    return false;
                }

                break;
            case MotionEventCompat.ACTION_POINTER_UP:
                final int pointerIndex1 = MotionEventCompat.getActionIndex(ev);
                final int pointerId1 = MotionEventCompat.getPointerId(ev, pointerIndex1);
                if (pointerId1 == b) {
                    // Picks the other of the first two pointers to keep tracking.
                    final int newPointerIndex = pointerIndex1 == 0 ? 1 : 0;
                    // Reuses the x declared in the move case, which the shared switch scope
                    // allows.
                    x = MotionEventCompat.getX(ev, newPointerIndex);
                    a = x;
                    b = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                b = MotionEvent.INVALID_POINTER_ID;
                break;
            default:
                break;
        }
        // Moves that returned false above never reach ViewPager's own intercept code.
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnInterceptTouchListener(OnInterceptTouchListener interceptTouchListener) {
        this.e = interceptTouchListener;
    }
}
