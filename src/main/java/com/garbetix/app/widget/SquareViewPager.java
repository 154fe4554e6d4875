package com.garbetix.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.garbetix.app.R;

public class SquareViewPager extends ViewPager {

    /**
     * Default 1.0 gives a square pager; the ratio attribute overrides it.
     */
    private float ratio = 1.0f;
    
    public SquareViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SquareView, 0, 0);
        ratio = array.getFloat(R.styleable.SquareView_ratio, ratio);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Truncated toward zero. For example, width 480 with ratio 0.5 gives height 240.
        int height = (int) (width * ratio);
        // Measured again at that height, so the pages get it too.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
    
}
