/*
 * Builds a horizontal segmented tab bar in code from a list of titles, often taken from a
 * ViewPager whose adapter implements TabSource. The constructor reads the styled attributes and
 * paints the whole bar as a rounded shape in primaryColor. setTabTitles and bindTabSource feed
 * rebuildTabs, which makes one equal-width TabView per title, rounds the end tabs and clamps the
 * current index. Tab clicks go through setCurrentItem, which moves the pager, marks the tab and
 * tells tabChangeListener, while onPageSelected from the pager only re-marks the tab. The current
 * index survives saved instance state.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.inter.TabChangeListener;
import com.garbetix.app.inter.TabSource;

import java.util.ArrayList;
import java.util.List;

public class RectangleTab extends LinearLayout implements OnPageChangeListener {
    /**
     * Carries its own index; updateSelection and the click listener cast every child to this type,
     * so only TabViews may be added.
     */
    class TabView extends TextView {
        int tabIndex;
        public TabView(Context context) {
            super(context);
        }
    }

    /**
     * Put in place of null titles so every position still gets a tab.
     */
    private static final CharSequence emptyText = "";

    private int primaryColor = 0;
    private int secondaryColor = 0;
    private int borderWidth = 0;
    /**
     * Read from the attributes and applied only when tabs are built, so a change reaches existing
     * tabs only after rebuildTabs.
     */
    private int textSize = 16;
    private float cornerRadius;
    /**
     * The rounded bar in primaryColor behind all tabs; a tab paints secondaryColor over it only
     * when it is pressed or selected.
     */
    private ShapeDrawable backgroundDrawable = null;

    private int[] pressedState = new int[] {
            android.R.attr.state_pressed
    };

    private int[] selectedState = new int[] {
            android.R.attr.state_selected
    };

    /**
     * An empty state set matches every state, so it is added last in each StateListDrawable or it
     * would shadow pressed and selected.
     */
    private int[] defaultState = new int[] { };

    private ColorStateList textColorStateList;

    /**
     * Owned copy of the titles; setTabTitles replaces its contents instead of keeping the caller's
     * list.
     */
    private List<CharSequence> tabTitles = new ArrayList<CharSequence>();

    private ViewPager viewPager;
    private TabChangeListener tabChangeListener = null;
    private OnPageChangeListener pageChangeListener;

    private int currentItem;

    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TabView view = (TabView)v;
            setCurrentItem(view.tabIndex);
        }
    };

    public RectangleTab(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    /**
     * Matches by tabIndex rather than child position; since rebuildTabs adds tabs in index order,
     * the two are the same.
     */
    private void updateSelection(int index) {
        currentItem = index;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            TabView item = (TabView)getChildAt(i);
            if (item.tabIndex == index) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
    }

    private void addTabView(int tabIndex, CharSequence tabTitle, int tabCount) {
        TabView tab = new TabView(getContext());
        // Width 0 with weight 1 shares the bar evenly: four tabs each get a quarter.
        LayoutParams c = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        tab.setLayoutParams(c);
        tab.setText(tabTitle);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(textSize);

        if (textColorStateList != null) {
            tab.setTextColor(textColorStateList);
        }
        tab.setClickable(true);
        tab.setFocusable(true);

        // used for finding tab on click
        tab.tabIndex = tabIndex;

        Drawable levelBackground = null;
        // Tab 0 is left-rounded, the last is right-rounded and the rest are square; a single tab
        // takes the left-rounded branch.
        if (tabIndex == 0) {
            levelBackground = createLeftRoundDrawable();
        } else if ((tabIndex + 1) == tabCount) {
            levelBackground = createRightRoundDrawable();
        } else {
            levelBackground = createPlainDrawable();
        }
        tab.setBackgroundDrawable(levelBackground);

        tab.setOnClickListener(tabClickListener);
        addView(tab);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // When an attribute is absent the colours fall back to 0, textSize to 16, and cornerRadius
        // to 5 px.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RectangleTab, 0, 0);
        primaryColor = a.getColor(R.styleable.RectangleTab_primaryColor, 0);
        secondaryColor = a.getColor(R.styleable.RectangleTab_secondaryColor, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.RectangleTab_borderWidth, borderWidth);
        textSize = a.getDimensionPixelSize(R.styleable.RectangleTab_textSize, textSize);
        textColorStateList = a.getColorStateList(R.styleable.RectangleTab_textColor);
        // getDimensionPixelSize yields whole pixels, which are then stored as a float.
        cornerRadius = a.getDimensionPixelSize(R.styleable.RectangleTab_cornerRadius, 5);
        a.recycle();

        // all corners get the same radius
        float[] outerRadii = new float[8];
        for (int i = 0; i < outerRadii.length; i++) {
            outerRadii[i] = cornerRadius;
        }
        backgroundDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
        backgroundDrawable.getPaint().setColor(primaryColor);
        setBackgroundDrawable(backgroundDrawable);

        // Set here so the tabs are laid out in a row, whatever the XML says.
        setOrientation(RectangleTab.HORIZONTAL);
    }

    /**
     * Radii are x/y pairs for the top-left, top-right, bottom-right and bottom-left corners, so
     * only the left side is rounded. It uses secondaryColor when pressed or selected and is
     * transparent otherwise, so the primaryColor bar shows through.
     */
    private Drawable createLeftRoundDrawable() {
        float[] outerRadii = new float[] {
                cornerRadius, cornerRadius,
                0, 0,
                0, 0,
                cornerRadius, cornerRadius
        };

        ShapeDrawable pressDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
        pressDrawable.getPaint().setColor(secondaryColor);

        ShapeDrawable selectDrawable = new ShapeDrawable(new RectShape());
        selectDrawable.getPaint().setColor(Color.TRANSPARENT);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(pressedState, pressDrawable);
        drawable.addState(selectedState, pressDrawable);
        drawable.addState(defaultState, selectDrawable);

        return drawable;
    }

    /**
     * Mirrors the left-rounded drawable with the top-right and bottom-right corners rounded, for
     * the last tab.
     */
    private Drawable createRightRoundDrawable() {
        float[] outerRadii = new float[] {
                0, 0,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                0, 0
        };

        ShapeDrawable pressDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
        pressDrawable.getPaint().setColor(secondaryColor);

        ShapeDrawable selectDrawable = new ShapeDrawable(new RectShape());
        selectDrawable.getPaint().setColor(Color.TRANSPARENT);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(pressedState, pressDrawable);
        drawable.addState(selectedState, pressDrawable);
        drawable.addState(defaultState, selectDrawable);

        return drawable;
    }

    /**
     * Used for middle tabs, which are square in every state.
     */
    private Drawable createPlainDrawable() {
        ShapeDrawable pressDrawable = new ShapeDrawable(new RectShape());
        pressDrawable.getPaint().setColor(secondaryColor);

        ShapeDrawable selectDrawable = new ShapeDrawable(new RectShape());
        selectDrawable.getPaint().setColor(Color.TRANSPARENT);

        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(pressedState, pressDrawable);
        drawable.addState(selectedState, pressDrawable);
        drawable.addState(defaultState, selectDrawable);

        return drawable;
    }

    /**
     * Removes every child and rebuilds from tabTitles. An index past the end is clamped: with 3
     * titles, currentItem 5 becomes 2. With no titles nothing is clamped, but setCurrentItem still
     * runs with the old index.
     */
    public void rebuildTabs() {
        removeAllViews();
        if (tabTitles != null) {
            int tabCount = tabTitles.size();
            for (int i = 0; i < tabCount; i++) {
                CharSequence title = tabTitles.get(i);
                if (title == null) {
                    title = emptyText;
                }
                addTabView(i, title, tabCount);
            }
            if (tabCount > 0 && currentItem >= tabCount) {
                currentItem = tabCount - 1;
            }
            setCurrentItem(currentItem);
            requestLayout();
        }
    }

    public void bindViewPager(ViewPager pager) {
        // Binding the same pager again does nothing, so titles are re-read only when the pager
        // changes. The previous pager's listener is cleared first.
        if (viewPager != pager) {
            if (viewPager != null){
                viewPager.setOnPageChangeListener(null);
            }
            PagerAdapter adapter = pager.getAdapter();
            if (adapter == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            } else {
                viewPager = pager;
                // This replaces the pager's single page-change listener; callers that need the
                // events register through setOnPageChangeListener here, and this class relays
                // them.
                pager.setOnPageChangeListener(this);
                if (adapter instanceof TabSource) {
                    TabSource ts = (TabSource) adapter;
                    bindTabSource(ts);
                } else {
                    throw new IllegalStateException("Adapter must implents RectangleTabSource");
                }
            }
        }
    }

    public void bindTabSource(TabSource tabSource) {
            // A null source is ignored and leaves the current tabs as they are.
            if (tabSource != null) {
                setTabTitles(tabSource.getTabTitles());
            }
    }

    public void setTabTitles(List<CharSequence> tabTitles) {
        // Copies the element references, so later changes to the caller's list are not seen; a
        // null list throws from addAll.
        this.tabTitles.clear();
        this.tabTitles.addAll(tabTitles);
        rebuildTabs();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null){
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        updateSelection(position);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
       // Restores the index through setCurrentItem, which also moves a bound pager and notifies
       // tabChangeListener.
       if (state instanceof TabSavedState) {
           TabSavedState savedState = (TabSavedState) state;
           super.onRestoreInstanceState(savedState.getSuperState());
           setCurrentItem(savedState.currentItem);
       } else {
           super.onRestoreInstanceState(state);
       }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The index is wrapped around the LinearLayout's own state so both survive recreation.
        Parcelable superState = super.onSaveInstanceState();
        TabSavedState savedState = new TabSavedState(superState);
        savedState.currentItem = currentItem;
        return savedState;
    }

    /**
     * Runs for clicks, rebuilds and restores alike, and each call notifies tabChangeListener even
     * when the index is unchanged.
     */
    public void setCurrentItem(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
        updateSelection(index);
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(index);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setTabListener(TabChangeListener tabChangeListener) {
        this.tabChangeListener = tabChangeListener;
    }

    /**
     * Only stores the size; existing TabViews keep their old text size until rebuildTabs recreates
     * them.
     */
    public void setTextSize(int textSize) {
    	this.textSize = textSize;
    	this.invalidate();
    }
}
