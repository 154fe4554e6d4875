/*
 * Builds a row of equal-width text tabs from a list of titles and keeps the selected tab in step
 * with a ViewPager. On top of the tabs it draws a selection bar under the current tab, optional
 * vertical dividers between tabs, and a marker drawable on flagged tabs. setViewPager registers
 * this view as the pager's page listener and loads titles from the adapter, which must implement
 * TabSource; setTitles copies them and refreshTabs rebuilds one TabView per title. A tab click and
 * a page selection both end in updateSelection, and onDraw reads currentItem as a child index.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.inter.TabChangeListener;
import com.garbetix.app.inter.TabSource;

import java.util.ArrayList;
import java.util.List;

/**
 * 水平文字tab，用来自定义实现TAB
 */
public class HorizontalTextTab extends LinearLayout implements
		android.support.v4.view.ViewPager.OnPageChangeListener {
	/**
	 * Used as the tab text when a title in the list is null.
	 */
	private static final CharSequence emptyText = "";
	/**
	 * Bar width in pixels; at 0 or below the bar spans the whole selected tab. Example: tab width
	 * 200 and inset 80 trim 60 from each side, leaving a bar 80 wide.
	 */
	private int indicatorInset = -1;
	private int indicatorHeight = 3;
	/**
	 * Dividers are drawn only when both this height and the width below are above 0.
	 */
	private int dividerHeight = 0;
	private int dividerWidth = 0;
	private float textSize = 16;
	private Paint indicatorPaint = null;
	private Paint dividerPaint = null;
	/**
	 * May be null; then tabs keep the default text color and both color fields stay 0.
	 */
	private ColorStateList textColors;
	private Drawable markerDrawable = null;
	private Rect markerBounds = null;
	private ViewPager viewPager;

	/**
	 * The selected color paints the bar and the unselected color paints the dividers; both are
	 * taken from textColors.
	 */
	private int selectedColor;
	private int unselectedColor;
	private int[] selectedState = { android.R.attr.state_selected };
	private int[] normalState = new int[] {};
	private List<CharSequence> titles = new ArrayList<CharSequence>();

	private TabChangeListener listener = null;
	/**
	 * Index of the selected tab. It doubles as a child index in onDraw, which holds because
	 * refreshTabs adds tab i as child i.
	 */
	private int currentItem;
	/**
	 * One flag per tab, reset to all false by each refreshTabs and null before the first one, so
	 * showMarker and hideMarker need titles set first.
	 */
	private boolean[] markers = null;
	/**
	 * Receives each pager callback forwarded by this view, because the pager's own listener slot
	 * holds this view.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener;

	public HorizontalTextTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
		// onDraw paints the indicator, dividers and markers, also without a background.
		setWillNotDraw(false);
	}

	/**
	 * Width 0 with weight 1 gives each tab an equal share of the row. The text size is set on the
	 * paint, in pixels.
	 */
	private void addTab(final int index, CharSequence text, int numTabs) {
		TabView tabview = new TabView(this, getContext());
		tabview.setLayoutParams(new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		tabview.setText(text);
		tabview.setGravity(Gravity.CENTER);
		tabview.getPaint().setTextSize(textSize);
		if (textColors != null) {
			tabview.setTextColor(textColors);
		}
		tabview.setClickable(true);
		tabview.setFocusable(true);
		// Clicks and updateSelection identify the tab by this index, not by its child position.
		tabview.tabIndex = index;
		tabview.setOnClickListener(tabClickListener);
		addView(tabview);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.HorizontalTextTab, 0, 0);
		// Each dimension falls back to the current field value when the attribute is absent.
		indicatorInset = a.getDimensionPixelSize(4, indicatorInset);
		indicatorHeight = a.getDimensionPixelSize(5, indicatorHeight);
		dividerHeight = a.getDimensionPixelSize(2, dividerHeight);
		dividerWidth = a.getDimensionPixelSize(3, dividerWidth);
		textColors = a.getColorStateList(1);
		textSize = a.getDimension(0, textSize);
		markerDrawable = a.getDrawable(6);
		a.recycle();
		if (markerDrawable != null) {
			markerBounds = new Rect(0, 0,
					markerDrawable.getIntrinsicWidth(),
					markerDrawable.getIntrinsicHeight());
		}
		if (textColors != null) {
			// Green and white are used when the color list has no entry matching the state.
			selectedColor = textColors.getColorForState(selectedState,
					Color.GREEN);
			unselectedColor = textColors.getColorForState(normalState,
					Color.WHITE);
		}
		indicatorPaint = new Paint();
		indicatorPaint.setAntiAlias(true);
		indicatorPaint.setColor(selectedColor);
		dividerPaint = new Paint();
		dividerPaint.setAntiAlias(true);
		dividerPaint.setStrokeWidth(dividerWidth);
		dividerPaint.setColor(unselectedColor);
		setOrientation(HORIZONTAL);
	}

	/**
	 * The selected state lets a ColorStateList recolor tab text; the newly selected tab also loses
	 * its marker.
	 */
	private void updateSelection(int position) {
		currentItem = position;
		final int children = getChildCount();
		for (int i = 0; i < children; i++) {
			TabView child = (TabView) getChildAt(i);
			if (child.tabIndex == position) {
				child.setSelected(true);
			} else {
				child.setSelected(false);
			}
		}
		hideMarker(currentItem);
	}


	/**
	 * Rebuilds every tab and resets all markers, then reselects through setCurrentItem, so the
	 * pager and TabChangeListener are updated as well.
	 */
	public void refreshTabs() {
		removeAllViews();
		if (titles != null) {
		    final int size = titles.size();
			markers = new boolean[size];
			for (int i = 0; i < size; i++) {
				CharSequence text = titles.get(i);
				if (text == null) {
					text = emptyText;
				}
				addTab(i, text, size);
			}
			// The current item is clamped to the last tab when the list shrinks, and to 0 with no
			// titles, when there is no tab to select.
			if (currentItem >= size) {
				currentItem = Math.max(size - 1, 0);
			}
			// With no titles nothing is selected and no listener is called.
			if (size > 0) {
				setCurrentItem(currentItem);
			}
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Does nothing for the current tab. The index must lie within the markers array.
	 */
	public void showMarker(int index) {
		if (index != currentItem) {
			markers[index] = true;
			invalidate();
		}
	}

	/**
	 * Passing the pager already attached does nothing. The old pager loses its listener before the
	 * new adapter is checked.
	 */
	public void setViewPager(ViewPager view) {
		if (viewPager != view) {
			if (viewPager != null) {
				viewPager.setOnPageChangeListener(null);
			}
			PagerAdapter adapter = view.getAdapter();
			if (adapter == null) {
				throw new IllegalStateException("ViewPager does not have adapter instance.");
			}
			viewPager = view;
			viewPager.setOnPageChangeListener(this);
			if (adapter instanceof TabSource) {
				setTabSource((TabSource) adapter);
			} else {
				throw new IllegalStateException("Adapter must implents TabSource");
			}
		}
	}

	public void setTabSource(TabSource source) {
		setTabSource(source, currentItem);
	}

	/**
	 * The index is stored before setTitles, so refreshTabs clamps and selects it. Example: index 5
	 * with 3 titles becomes 2.
	 */
	public void setTabSource(TabSource source, int index) {
		if (source != null) {
			currentItem = index;
			setTitles(source.getTabTitles());
		}
	}

	/**
	 * The titles are copied, so later edits to the caller's list do not change the tabs.
	 */
	public void setTitles(List<CharSequence> titles) {
		this.titles.clear();
		this.titles.addAll(titles);
		refreshTabs();
	}

	public void hideMarker(int index) {
		markers[index] = false;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View selectedTab = getChildAt(currentItem);
		if (selectedTab != null) {
			int l = selectedTab.getLeft();
			int r = selectedTab.getRight();
			// Share of width per tab, used to center the bar and place the markers.
			int w = getWidth() / getChildCount();
			if (indicatorInset > 0) {
				l += (w - indicatorInset) / 2;
				r -= (w - indicatorInset) / 2;
			}
			int height = getHeight();
			// 底部图示
			canvas.drawRect(l, height - indicatorHeight, r, height,
					indicatorPaint);
			// 分割线
			if (dividerHeight > 0 && dividerWidth > 0) {
				int num_dividers = getChildCount() - 1;
				// Centers the dividers vertically. Example: height 48 and divider height 20 give
				// top 14 and bottom 34.
				float t = (height - dividerHeight) / 2;
				float b = t + dividerHeight;
				for (int i = 0; i < num_dividers; i++) {
					// Each divider is centered on the right edge of tab i, for every tab except
					// the last. The halves use integer division, so a width of 3 gives a rectangle
					// 2 wide.
					float left = getChildAt(i).getRight() - dividerWidth / 2;
					float right = getChildAt(i).getRight() + dividerWidth / 2;
					canvas.drawRect(left, t, right, b, dividerPaint);
				}
			}
			// 标记图示
			for (int i = 0; i < markers.length; i++) {
				if (markers[i]) {
					View view = getChildAt(i);
					// The marker's right edge lines up with the right end of an inset bar, and its
					// top sits one marker height below the tab's top.
					int right = view.getRight() - (w - indicatorInset) / 2;
					int left = right - markerBounds.width();
					int top = view.getTop() + markerBounds.height();
					int bottom = markerBounds.height() + top;
					markerDrawable.setBounds(left, top, right, bottom);
					markerDrawable.draw(canvas);
				}
			}
		}
	}

	/**
	 * A TextView that carries its tab index and the strip it belongs to.
	 */
	static class TabView extends TextView {
		final HorizontalTextTab owner;
		int tabIndex;

		public TabView(HorizontalTextTab owner, Context c) {
			super(c);
			this.owner = owner;
		}
	}

	/**
	 * Routes a click through setCurrentItem, which moves the pager and notifies the
	 * TabChangeListener.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int index = ((TabView) v).tabIndex;
			setCurrentItem(index);
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {
		// Redraws once scrolling settles.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			invalidate();
		}
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	/**
	 * Forwards to the outside listener first, then updates the selection. The TabChangeListener is
	 * not called on this path.
	 */
	@Override
	public void onPageSelected(int position) {
		if (pageChangeListener != null) {
			pageChangeListener.onPageSelected(position);
		}
		updateSelection(position);
		invalidate();
	}

    /**
     * No range check is made here; the item goes to the pager and updateSelection as given.
     */
    public void setCurrentItem(int item) {
        this.currentItem = item;
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        updateSelection(currentItem);
        if (listener != null) {
            listener.onTabChanged(item);
        }
    }

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setTabChangeListener(TabChangeListener listener) {
		this.listener = listener;
	}


    /**
     * Only tabs built by a later refreshTabs use the new size.
     */
    public void setTextSize(int textSize) {
        this.textSize = textSize;
        invalidate();
    }
}
