/*
 * Turns the inflated children of an abstract LinearLayout into a row of selectable tabs and keeps
 * a current index. onFinishInflate registers each child that matches viewMode through addTab,
 * which tags it with its index and may give it a state-list background shaped by roundMode. A
 * click on a tab goes to setCurrentItem, which moves the pager when one is set, marks the selected
 * tab and tells tabChangeListener. A page selection from a pager updates the same state. In
 * HalfRound mode onMeasure rebuilds a layered rounded background from the measured height, and the
 * current index is kept across saved instance state.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garbetix.app.inter.TabChangeListener;

import java.util.ArrayList;
import java.util.List;

public abstract class RectangleLayout extends LinearLayout implements OnPageChangeListener {
    /**
     * Picks which child type becomes a tab in onFinishInflate; children of the other types are
     * skipped.
     */
    public static enum ViewMode {
        Button,
        LinearLayout
    }
    
    /**
     * Reads the Integer tag that addTab set, so only views passed through addTab may use this
     * listener.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setCurrentItem(((Integer) v.getTag()).intValue());
        }
    };

    /**
     * Rectangle gives every tab a square background, and HalfRound has the layout background
     * radius recomputed in onMeasure. Any other mode shapes each tab by its position.
     */
    private RoundMode roundMode;
    private int primaryColor;
    private int secondaryColor;
    private int strokeWidth;
    /**
     * In HalfRound mode this is replaced by half the measured height on each measure.
     */
    private float cornerRadius;

    /**
     * State sets for the tab StateListDrawables; pressed and selected are added before the default
     * set.
     */
    private int[] pressedState;
    private int[] selectedState;
    private int[] defaultState;

    /**
     * Tabs in child order; a tab's position here equals its tag.
     */
    private List<View> tabViews = new ArrayList<View>();

    private ViewPager viewPager;
    private TabChangeListener tabChangeListener;
    private OnPageChangeListener pageChangeListener;

    private RectangleLayout.ViewMode viewMode;
    
    private int currentItem;
    /**
     * When false, addTab leaves each tab's own background untouched.
     */
    private boolean useRoundBackground;

    protected RectangleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pressed or selected tabs are filled with primaryColor and all others with secondaryColor.
     * StateListDrawable uses the first state set that matches, so the default set is added last.
     */
    private Drawable createRectDrawable() {
        ShapeDrawable pressDrawable = new ShapeDrawable(new RectShape());
        pressDrawable.getPaint().setColor(primaryColor);

        ShapeDrawable selectDrawable = new ShapeDrawable(new RectShape());
        selectDrawable.getPaint().setColor(secondaryColor);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(pressedState, pressDrawable);
        drawable.addState(selectedState, pressDrawable);
        drawable.addState(defaultState, selectDrawable);

        return drawable;
    }

    /**
     * Not bounds-checked: with three tabs, index 5 selects none of them but still becomes
     * currentItem.
     */
    private void updateSelection(int index) {
        currentItem = index;
        int tabSize = tabViews.size();
        for (int i = 0; i < tabSize; i++) {
            View tabItem = tabViews.get(i);
            if (index == i) {
                tabItem.setSelected(true);
            } else {
                tabItem.setSelected(false);
            }
        }
    }

    /**
     * The tag is the tab's position among tabs, not among all children, and the click listener
     * reads it back.
     */
    private void addTab(View view, int tag, boolean isFirst, boolean isLast) {
        view.setTag(Integer.valueOf(tag));
        tabViews.add(view);
        view.setOnClickListener(tabClickListener);
        if (useRoundBackground) {
            Drawable levelBackground = null;
            if (RoundMode.Rectangle.equals(roundMode)) {
                levelBackground = createRectDrawable();
            } else if (isFirst) {
                levelBackground = createLeftRoundDrawable();
            } else if (isLast) {
                levelBackground = createRightRoundDrawable();
            } else {
                levelBackground = createPlainDrawable();
            }
            view.setBackgroundDrawable(levelBackground);
        }
    }

    /**
     * Radii come in x/y pairs for the top-left, top-right, bottom-right and bottom-left corners,
     * so only the left side is rounded. Unpressed and unselected tabs are transparent, showing the
     * layout's own background.
     */
    private Drawable createLeftRoundDrawable() {
        float[] outerRadii = new float[] {
                cornerRadius, cornerRadius,
                0, 0,
                0, 0,
                cornerRadius, cornerRadius
        };

        ShapeDrawable pressDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
        pressDrawable.getPaint().setColor(primaryColor);

        ShapeDrawable selectDrawable = new ShapeDrawable(new RectShape());
        selectDrawable.getPaint().setColor(Color.TRANSPARENT);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(pressedState, pressDrawable);
        drawable.addState(selectedState, pressDrawable);
        drawable.addState(defaultState, selectDrawable);

        return drawable;
    }

    /**
     * Same as the left-rounded version but with the top-right and bottom-right corners rounded.
     */
    private Drawable createRightRoundDrawable() {
        float[] outerRadii = new float[] {
                0, 0,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                0, 0
        };

        ShapeDrawable pressDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
        pressDrawable.getPaint().setColor(primaryColor);

        ShapeDrawable selectDrawable = new ShapeDrawable(new RectShape());
        selectDrawable.getPaint().setColor(Color.TRANSPARENT);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(pressedState, pressDrawable);
        drawable.addState(selectedState, pressDrawable);
        drawable.addState(defaultState, selectDrawable);

        return drawable;
    }

    /**
     * Used for middle tabs, which have square corners in every state.
     */
    private Drawable createPlainDrawable() {
        ShapeDrawable pressDrawable = new ShapeDrawable(new RectShape());
        pressDrawable.getPaint().setColor(primaryColor);

        ShapeDrawable selectDrawable = new ShapeDrawable(new RectShape());
        selectDrawable.getPaint().setColor(Color.TRANSPARENT);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(pressedState, pressDrawable);
        drawable.addState(selectedState, pressDrawable);
        drawable.addState(defaultState, selectDrawable);

        return drawable;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Counts only the registered tabs, which can be fewer than getChildCount().
     */
    public int getTabSize(){
    	return tabViews.size();
    }

    public abstract ViewMode getViewMode();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // viewMode must be set before inflation finishes, for example from a subclass constructor;
        // if it is null, no child becomes a tab. First and last use the child position, so in
        // Button mode with children [TextView, Button, Button] the first Button gets tag 0 but is
        // not treated as first.
        int childCount = getChildCount();
        int tag = 0;
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (RectangleLayout.ViewMode.Button.equals(viewMode)) {
                if (childView instanceof Button) {
                    addTab((Button)childView, tag, i == 0, (i + 1) == childCount);
                    tag++;
                }
            } else if (RectangleLayout.ViewMode.LinearLayout.equals(viewMode)) {
                if (childView instanceof LinearLayout) {
                    addTab((LinearLayout) childView, tag, i == 0, (i + 1) == childCount);
                    tag++;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Half the height makes the ends fully round: a measured height of 80 gives a radius of
        // 40.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (RoundMode.HalfRound.equals(roundMode)) {
            int measuredHeight = getMeasuredHeight();
            setHalfRoundBackground(measuredHeight / 2);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scroll callbacks are only relayed to pageChangeListener.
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
        // A page change from the pager updates the selected tab and notifies tabChangeListener;
        // pageChangeListener does not receive this callback.
        updateSelection(position);
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(position);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
       // Restores the index through setCurrentItem, so a set pager moves and tabChangeListener is
       // notified as part of the restore.
       if (state instanceof TabSavedState) {
           TabSavedState savedState = (TabSavedState) state;
           super.onRestoreInstanceState(savedState.getSuperState());
           setCurrentItem(savedState.currentItem);
       } else {
           super.onRestoreInstanceState(state);
       }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The saved index is wrapped around the LinearLayout's own state so both survive
        // recreation.
        Parcelable superState = super.onSaveInstanceState();
        TabSavedState savedState = new TabSavedState(superState);
        savedState.currentItem = currentItem;
        return savedState;
    }

    /**
     * Sets the tab and view pager to the same index
     *
     * @param index the item index
     */
    public void setCurrentItem(int index) {
        // The pager is moved before the tabs are re-marked, so both end on the same index.
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
        updateSelection(index);
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(index);
        }
    }

    /**
     * updates the radius of the half round
     *
     * @param newRadius new radius
     */
    void setHalfRoundBackground(int newRadius) {
        // onMeasure calls this on every pass; comparing radii first rebuilds the drawables only
        // when the height changes.
        if (RoundMode.HalfRound.equals(roundMode) && newRadius != cornerRadius) {
            cornerRadius = newRadius;

            // The inner edge of the border ring: a radius of 40 with a 2 px stroke gives 38.
            float innerRadius = cornerRadius - strokeWidth;
            float[] outerRadii = new float[8];
            float[] innerRadii = new float[8];
            float[] insetRadii = new float[8];
            for (int i = 0; i < outerRadii.length; i++) {
                outerRadii[i] = cornerRadius;
                innerRadii[i] = innerRadius;
                insetRadii[i] = 0;
            }

            // this rect insets the border so it shows on all sides.  Without specifying, it
            // would be cut off on the sides and we want it on all sides
            RectF insetRect = new RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth);
            // The shape is the outer rounded rectangle minus an interior inset by strokeWidth,
            // which leaves a ring in primaryColor.
            ShapeDrawable borderDrawable = new ShapeDrawable(new RoundRectShape(outerRadii,
                                                                                insetRect,
                                                                                innerRadii));
            borderDrawable.getPaint().setColor(primaryColor);

            // this rect insets the base so that it doesn't overwrite the border at any
            // point.  we want the rectangle size to match up with the interior of the
            // round rect border.
            RectF baseInsetRect = new RectF(cornerRadius, cornerRadius, cornerRadius, cornerRadius);
            ShapeDrawable baseDrawable = new ShapeDrawable(new RoundRectShape(outerRadii,
                                                                              baseInsetRect,
                                                                              insetRadii));
            baseDrawable.getPaint().setColor(secondaryColor);

            // LayerDrawable draws in array order, so the base goes first and the border is drawn
            // over it.
            Drawable[] layers = new Drawable[2];
            layers[0] = baseDrawable;
            layers[1] = borderDrawable;

            LayerDrawable background = new LayerDrawable(layers);
            setBackgroundDrawable(background);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setTabChangeListener(TabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    /**
     * Has effect only when called before onFinishInflate, since that is the only place tabs are
     * registered.
     */
    public void setViewMode(RectangleLayout.ViewMode mode) {
        this.viewMode = mode;
    }
}
