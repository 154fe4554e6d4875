package com.garbetix.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.inter.TabChangeListener;
import com.garbetix.app.inter.TabSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A round-cornered tab view.
 */
@SuppressLint("NewApi")
public class RoundTab extends LinearLayout implements OnPageChangeListener {

    /**
     * Border thickness in pixels; the tabBorderWidth attribute overrides it, and it sets both the
     * outline inset and the inner corner radius.
     */
    private int borderWidth = 3;//边框宽度
    private int tabColor = Color.TRANSPARENT;
    private int textSize = 16;
    private int[] pressedState = {android.R.attr.state_pressed};
    private int[] selectedState = {android.R.attr.state_selected};
    private int[] defaultState = {};
    private RectF insetRect = null;
    private ShapeDrawable background = null;
    private float cornerRadius;//角度
    private TabChangeListener tabChangeListener = null;
    private ColorStateList textColors;
    private int currentItem;
    private ViewPager viewPager;
    private List<CharSequence> titles = new ArrayList<CharSequence>();

    private static final CharSequence emptyText = "";

    public RoundTab(Context context, AttributeSet set) {
        super(context, set);
        readAttributes(context, set);
    }
    
    /**
     * The first child gets left-rounded corners, the last right-rounded, the rest square. With one
     * child, only the left drawable is used because index 0 is checked first.
     */
    private void refreshBackgrounds() {
        final int length = getChildCount();
        for (int i = 0; i < length; ++i) {
            Drawable drawable = null;
            if (i == 0) {
                drawable = createLeftDrawable();
            } else {
                if (i == length - 1) {
                    drawable = createRightDrawable();
                } else {
                    drawable = createMiddleDrawable();
                }
            }
            // These drawables depend on cornerRadius, so they are rebuilt whenever onMeasure
            // changes the radius.
            getChildAt(i).setBackgroundDrawable(drawable);
        }
    }
    
    @SuppressWarnings("deprecation")
    private void selectTab(int position) {
        // Matches on each TabView's own position, not on its child index. Every child must be a
        // TabView or the cast throws.
        final int length = getChildCount();
        for (int i = 0; i < length; ++i) {
            TabView view = (TabView) getChildAt(i);
            if (view.position == position) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }

    private void readAttributes(Context context, AttributeSet set) {
        TypedArray array = context.obtainStyledAttributes(set, R.styleable.RoundTab, 0, 0);
        borderWidth = array.getDimensionPixelSize(R.styleable.RoundTab_tabBorderWidth, borderWidth);
        // When the attribute is absent the tab color is green, not the field's transparent
        // default.
        tabColor = array.getColor(R.styleable.RoundTab_tabColor, Color.GREEN);
        textSize = array.getDimensionPixelSize(R.styleable.RoundTab_tabTextSize, textSize);
        textColors = array.getColorStateList(R.styleable.RoundTab_tabTextColor);
        array.recycle();

        setOrientation(HORIZONTAL);

        // The same inset on all four sides makes the background a hollow ring of width borderWidth
        // instead of a filled shape.
        insetRect = new RectF(borderWidth, borderWidth, borderWidth, borderWidth);
    }

    private Drawable createLeftDrawable() {
        // RoundRectShape takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two left corners are rounded here.
        float[] ra = new float[] {cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius};
        ShapeDrawable pressed = new ShapeDrawable(new RoundRectShape(ra, null, null));
        pressed.getPaint().setColor(tabColor);
        ShapeDrawable normal = new ShapeDrawable(new RectShape());
        normal.getPaint().setColor(Color.TRANSPARENT);
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first state that matches. The empty default set matches
        // everything, so it must be added last.
        drawable.addState(pressedState, pressed);
        drawable.addState(selectedState, pressed);
        drawable.addState(defaultState, normal);
        return drawable;
    }

    private Drawable createRightDrawable() {
        // Only the top-right and bottom-right radius pairs are set.
        float[] ra = new float[] {0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0};
        ShapeDrawable pressed = new ShapeDrawable(new RoundRectShape(ra, null, null));
        pressed.getPaint().setColor(tabColor);
        ShapeDrawable normal = new ShapeDrawable(new RectShape());
        normal.getPaint().setColor(Color.TRANSPARENT);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(pressedState, pressed);
        drawable.addState(selectedState, pressed);
        drawable.addState(defaultState, normal);
        return drawable;
    }

    private Drawable createMiddleDrawable() {
        ShapeDrawable pressed = new ShapeDrawable(new RectShape());
        pressed.getPaint().setColor(tabColor);
        ShapeDrawable normal = new ShapeDrawable(new RectShape());
        normal.getPaint().setColor(Color.TRANSPARENT);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(pressedState, pressed);
        drawable.addState(selectedState, pressed);
        drawable.addState(defaultState, normal);
        return drawable;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @SuppressLint("DrawAllocation")
    @SuppressWarnings("deprecation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        // Half the height gives fully round ends. For example, height 60 with borderWidth 3 gives
        // an outer radius of 30 and an inner radius of 27.
        int cr = height / 2;
        // Drawables are rebuilt only when the height changes, not on every measure pass.
        if (cr != cornerRadius) {
            cornerRadius = cr;
            float ssrc = cr - borderWidth;
            float[] ra = new float[8];
            float[] ira = new float[8];
            for (int i = 0; i < ra.length; ++i) {
                ra[i] = cr;
                ira[i] = ssrc;
            }
            RoundRectShape shape = new RoundRectShape(ra, insetRect, ira);
            background = new ShapeDrawable(shape);
            background.getPaint().setColor(tabColor);
            if (Build.VERSION.SDK_INT >= 16) {
                setBackground(background);
            } else {
                setBackgroundDrawable(background);
            }
            // Child backgrounds use the new cornerRadius, so they must be refreshed after it is
            // assigned.
            refreshBackgrounds();
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Paging changer

    protected static class TabView extends TextView {

        /**
         * The index this tab stands for; both selection and clicks read it.
         */
        int position;

        protected TabView(Context context) {
            super(context);
        }
    }

    private OnPageChangeListener pageChangeListener;

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        // The listener is forwarded the event first, then the visible tab selection follows the
        // pager.
        currentItem = position;
        selectTab(position);
    }

    public void setCurrentItem(int item) {
        currentItem = item;
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // Selection is updated even when there is no pager, and the tab listener is told last.
        selectTab(currentItem);
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(item);
        }
    }

    /**
     * Binds the pager and builds one tab per title of its adapter, which must be a TabSource.
     */
    public void bindViewPager(ViewPager pager) {
        viewPager = pager;
        pager.setOnPageChangeListener(this);
        titles.clear();
        titles.addAll(((TabSource) pager.getAdapter()).getTabTitles());
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TabView tab = new TabView(getContext());
            tab.position = i;
            tab.setText(titles.get(i) != null ? titles.get(i) : emptyText);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            if (textColors != null) {
                tab.setTextColor(textColors);
            }
            tab.setOnClickListener(tabClickListener);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        refreshBackgrounds();
        setCurrentItem(pager.getCurrentItem());
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setTabChangeListener(TabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    /**
     * Tab click listener
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only TabView children are expected to carry this listener.
            int position = ((TabView) v).position;
            setCurrentItem(position);
        }
    };

    public void setTextSize(int size) {
        textSize = size;
        invalidate();
    }

}
