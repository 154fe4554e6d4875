package com.garbetix.app.widget;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;

/**
 * Simple animator listener helper
 */
public class SimpleAnimatorListener implements AnimatorListener {

    /**
     * Every callback is empty, so a subclass overrides only the ones it needs.
     */
    @Override
    public void a(Animator animation) {
    }

    @Override
    public void b(Animator animation) {
    }

    @Override
    public void c(Animator animation) {
    }

    @Override
    public void d(Animator animation) {
    }

}
