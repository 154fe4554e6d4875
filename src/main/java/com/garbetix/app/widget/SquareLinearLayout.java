package com.garbetix.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garbetix.app.R;

/**
 * A linear layout whose height is its width times a ratio (a square by default).
 */
public class SquareLinearLayout extends LinearLayout {
    
    /**
     * 1.0 gives a square; the ratio attribute overrides it.
     */
    private float ratio = 1.0f;

    public SquareLinearLayout(Context context) {
        this(context, null);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SquareView, 0, 0);
        ratio = array.getFloat(R.styleable.SquareView_ratio, ratio);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children keep the sizes measured against the original height spec; only this layout's
        // own height is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Truncated toward zero. For example, width 300 with ratio 0.75 gives height 225, whatever
        // the height spec says.
        int height = (int) (width * ratio);
        setMeasuredDimension(width, height);
    }

}
