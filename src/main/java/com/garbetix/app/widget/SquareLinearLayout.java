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
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Truncated toward zero. For example, width 300 with ratio 0.75 gives height 225, whatever
        // the height spec says.
        int height = (int) (width * ratio);
        // Measured again at that height, so the children get it too.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

}
