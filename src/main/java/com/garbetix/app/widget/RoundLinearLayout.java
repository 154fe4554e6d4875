package com.garbetix.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garbetix.app.R;

/**
 * 一个带圆角的布局控件
 *
 */
public class RoundLinearLayout extends LinearLayout {

    /**
     * In pixels; used when the strokeWidth attribute is absent.
     */
    private int strokeWidth = 1;
    private int borderColor = 0;
    private RectF insetRect = null;
    private ShapeDrawable borderDrawable = null;
    private ShapeDrawable baseDrawable = null;
	private float cornerRadius;

    public RoundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundLinearLayout, 0, 0);
        strokeWidth = a.getDimensionPixelSize(R.styleable.RoundLinearLayout_strokeWidth, strokeWidth);
        borderColor = a.getColor(R.styleable.RoundLinearLayout_borderColor, Color.BLACK);
        cornerRadius = a.getDimensionPixelSize(R.styleable.RoundLinearLayout_cornerRadius, 5);
        a.recycle();
        
        // insetRect must exist before setupBackground runs, because the border shape reads it.
        insetRect = new RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
        setupBackground(cornerRadius);
    }
    
    /**
     * With the defaults, the radius is 5 and the stroke is 1, so the inner border corners are 4.
     * The white base ring is drawn first and the border on top.
     */
    private void setupBackground(float radius) {
        float innerRadius = radius - strokeWidth;
        float[] outerRadii = new float[8];
        float[] innerRadii = new float[8];
        float[] insetRadii = new float[8];
        for (int i = 0; i < outerRadii.length; i++) {
            outerRadii[i] = radius;
            innerRadii[i] = innerRadius;
            insetRadii[i] = 0;
        }
        
        // this rect insets the border so it shows on all sides.  Without specifying, it
        // would be cut off on the sides and we want it on all sides
        borderDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, insetRect, innerRadii));
        borderDrawable.getPaint().setColor(borderColor);
        
        // this rect insets the base so that it doesn't overwrite the border at any
        // point.  we want the rectangle size to match up with the interior of the
        // round rect border.
        RectF baseInsetRect = new RectF(radius, radius, radius, radius);
        baseDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, baseInsetRect, insetRadii));
        baseDrawable.getPaint().setColor(Color.WHITE);
        
        Drawable[] layers = new Drawable[2];
        layers[0] = baseDrawable;
        layers[1] = borderDrawable;
        
        LayerDrawable background = new LayerDrawable(layers);
        setBackgroundDrawable(background);
        
    }
}
