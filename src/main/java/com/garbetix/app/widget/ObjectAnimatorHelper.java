/*
 * Builds nineoldandroids float ObjectAnimators that animate a target's scaleX or scaleY property
 * through the given values.
 */
package com.garbetix.app.widget;

import com.nineoldandroids.animation.ObjectAnimator;

public class ObjectAnimatorHelper
{
    public static ObjectAnimator ofScaleX(Object target, float... values)
    {
        return ObjectAnimator.ofFloat(target, "scaleX", values);
    }

    public static ObjectAnimator ofScaleY(Object target, float... values)
    {
        return ObjectAnimator.ofFloat(target, "scaleY", values);
    }
}
