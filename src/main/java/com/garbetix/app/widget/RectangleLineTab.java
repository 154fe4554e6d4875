/*
 * Builds a horizontal segmented tab bar: when inflation finishes it turns child Buttons or
 * LinearLayouts, picked by the subclass's getViewMode, into tabs, and styles the bar and each tab
 * with drawables built in code from styled attributes. Selection arrives through setCurrentItem (a
 * tab click, the caller or state restore) or through onPageSelected once a ViewPager is bound, and
 * both paths update every tab's selected state and notify the TabChangeListener. The bar registers
 * itself as the pager's page-change listener and forwards pager events to a listener set here. In
 * HalfRound mode the bar background is rebuilt during measure so its corner radius follows half
 * the measured height.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garbetix.app.R;
import com.garbetix.app.inter.TabChangeListener;

import java.util.ArrayList;
import java.util.List;

public abstract class RectangleLineTab extends LinearLayout implements
		OnPageChangeListener {

	/**
	 * Picks which kind of direct child onFinishInflate accepts as a tab; children of the other
	 * kind are skipped.
	 */
	public static enum ViewMode {

		Button(), LinearLayout();
	}

	/**
	 * Chooses how the bar outline and the end tabs are rounded; the int values are what the styled
	 * attribute holds.
	 */
	public static enum RoundMode {
		// 矩形
		Rectangle(0),
		// 圆角矩形,微圆
		ExactlyRound(1),
		// 直径半圆，圆角矩形
		HalfRound(2);

		private int mValue;

		private RoundMode(int modeInt) {
			mValue = modeInt;
		}

		int getIntValue() {
			return mValue;
		}

		/**
		 * Unknown values fall back to Rectangle, so an attribute value of 7 gives a plain
		 * rectangle.
		 */
		static RoundMode mapIntToValue(final int modeInt) {
			for (RoundMode mode : RoundMode.values()) {
				if (modeInt == mode.getIntValue()) {
					return mode;
				}
			}
			return getDefault();
		}

		static RoundMode getDefault() {
			return Rectangle;
		}
	}

	/**
	 * Read once in init and never changed later; it picks both the bar background builder and the
	 * tab drawables.
	 */
	private RoundMode mMode;
	/** 外边框宽度 */
	private int strokeWidth = 3;
	/** 外边框颜色 */
	private int strokeColor = 0;
	/** 背景颜色 */
	private int background = 0;
	/** 外圆角半径 */
	private float outCorner;
	/**
	 * These three state sets feed every StateListDrawable below; the empty set matches any state,
	 * so it must be added last or it would hide pressed and selected.
	 */
	private int[] statePressed = new int[] { android.R.attr.state_pressed };
	private int[] stateSelected = new int[] { android.R.attr.state_selected };
	private int[] stateNormal = new int[] {};

	/** 是否决定tab按钮的背景 */
	private boolean decideTabBackground;

	/**
	 * Tabs in child order; a tab's position here equals the Integer tag that tabClicker reads
	 * back.
	 */
	private List<View> tabList = new ArrayList<View>();
	private ViewMode mViewMode;
	private TabChangeListener mTabListener = null;
	private ViewPager mViewPager;
	private android.support.v4.view.ViewPager.OnPageChangeListener mPagerListener;
	/**
	 * Last index passed to refreshTabState, starting at 0; it is what gets saved and restored.
	 */
	private int mSelectedTabIndex;

	public RectangleLineTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * The attribute indexes are positions in the RectangleLineTab styleable array; a missing
	 * stroke width keeps the field default of 3 px, and the colours default to green and white.
	 */
	private void init(Context context, AttributeSet attrs) {
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.RectangleLineTab, 0, 0);

		strokeWidth = ta.getDimensionPixelSize(1, strokeWidth);
		strokeColor = ta.getColor(2, Color.GREEN);
		background = ta.getColor(3, Color.WHITE);
		outCorner = ta.getDimensionPixelSize(0, 0);
		mMode = RoundMode.mapIntToValue(ta.getInt(5, 0));
		decideTabBackground = ta.getBoolean(4, false);
		ta.recycle();

		setOrientation(LinearLayout.HORIZONTAL);

		// HalfRound has no case here because its radius depends on the measured height, so
		// onMeasure draws that background.
		switch (mMode) {
		case Rectangle:
			setRectangleBackground();
			break;
		case ExactlyRound:
			setExactlyRoundBackground();
			break;
		default:
			break;
		}

		// getViewMode runs from the constructor, before any subclass field initialisers, so its
		// result must not depend on subclass fields.
		setViewMode(getViewMode());
	}

	public void setViewMode(ViewMode viewMode) {
		mViewMode = viewMode;
	}

	/** 矩形，无圆角 */
	void setRectangleBackground() {
		// RoundRectShape treats this RectF as per-side insets, so the outer shape is a
		// stroke-coloured frame strokeWidth thick with a hole in the middle.
		RectF inset = new RectF(strokeWidth, strokeWidth, strokeWidth,
				strokeWidth);
		ShapeDrawable outterShape = new ShapeDrawable(new RoundRectShape(null,
				inset, null));
		outterShape.getPaint().setColor(strokeColor);

		ShapeDrawable innerShape = new ShapeDrawable(new RectShape());
		innerShape.getPaint().setColor(background);

		// The fill is listed first so the frame is drawn on top of it.
		Drawable[] drawableArr = new Drawable[] { innerShape, outterShape };
		LayerDrawable layer = new LayerDrawable(drawableArr);
		setBackgroundDrawable(layer);
	}

	/** 微圆角 */
	void setExactlyRoundBackground() {
		// The hole's corner radius is reduced by the stroke width so the frame stays the same
		// thickness around the curves; with outCorner 10 and stroke 3 the hole corners use 7.
		float innerCorner = outCorner - strokeWidth;

		final float[] outerRadii = new float[8];
		final float[] innerRadii = new float[8];
		final float[] smallInnerRadii = new float[8];
		for (int i = 0; i < outerRadii.length; i++) {
			outerRadii[i] = outCorner;
			innerRadii[i] = innerCorner;
			smallInnerRadii[i] = 0;
		}
		RectF inset = new RectF(strokeWidth, strokeWidth, strokeWidth,
				strokeWidth);
		ShapeDrawable outterShape = new ShapeDrawable(new RoundRectShape(
				outerRadii, inset, innerRadii));
		outterShape.getPaint().setColor(strokeColor);

		// The fill is itself a ring: it covers a band outCorner wide inside the rounded outline,
		// around a square-cornered hole.
		RectF smallInnerInset = new RectF(outCorner, outCorner, outCorner,
				outCorner);
		ShapeDrawable innerShape = new ShapeDrawable(new RoundRectShape(
				outerRadii, smallInnerInset, smallInnerRadii));
		innerShape.getPaint().setColor(background);

		Drawable[] drawableArr = new Drawable[] { innerShape, outterShape };
		LayerDrawable layer = new LayerDrawable(drawableArr);
		setBackgroundDrawable(layer);
	}

	/** 半圆，界面高度决定圆角的大小 */
	void setHalfRoundBackground(int halfHeight) {
		// Returning when the half height equals outCorner keeps repeated measure passes at the
		// same height from rebuilding the drawables.
		if (!RoundMode.HalfRound.equals(mMode) || halfHeight == outCorner) {
			return;
		}
		// A measured height of 60 gives outCorner 30 and, with a 3 px stroke, inner corners of 27,
		// so the ends become semicircles.
		outCorner = halfHeight;

		float innerCorner = outCorner - strokeWidth;
		final float[] outerRadii = new float[8];
		final float[] innerRadii = new float[8];
		final float[] smallInnerRadii = new float[8];
		for (int i = 0; i < outerRadii.length; i++) {
			outerRadii[i] = outCorner;
			innerRadii[i] = innerCorner;
			smallInnerRadii[i] = 0;
		}
		RectF inset = new RectF(strokeWidth, strokeWidth, strokeWidth,
				strokeWidth);
		ShapeDrawable outterShape = new ShapeDrawable(new RoundRectShape(
				outerRadii, inset, innerRadii));
		outterShape.getPaint().setColor(strokeColor);

		RectF smallInnerInset = new RectF(outCorner, outCorner, outCorner,
				outCorner);
		ShapeDrawable innerShape = new ShapeDrawable(new RoundRectShape(
				outerRadii, smallInnerInset, smallInnerRadii));
		innerShape.getPaint().setColor(background);

		Drawable[] drawableArr = new Drawable[] { innerShape, outterShape };
		LayerDrawable layer = new LayerDrawable(drawableArr);
		setBackgroundDrawable(layer);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (RoundMode.HalfRound.equals(mMode)) {
			int height = getMeasuredHeight();
			// The measured height is only known here, so the HalfRound background is rebuilt on
			// every measure pass in which the height changed.
			setHalfRoundBackground(height / 2);
		}
	}

	/** 当界面布局完成时调用 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// isLeft and isRight come from the child position among all children, while tabIndex
		// counts only the accepted ones; with children Button, TextView, Button in Button mode the
		// tabs get indexes 0 and 1, the first is the left end and the last is the right end.
		int count = getChildCount();
		int tabIndex = 0;
		for (int i = 0; i < count; i++) {
			View tab = getChildAt(i);

			if (ViewMode.Button.equals(mViewMode)) {
				if (tab instanceof Button) {
					Button btn = (Button) tab;
					boolean isLeft = (i == 0);
					boolean isRight = ((i + 1) == count);

					backgroundForTab(btn, tabIndex, isLeft, isRight);

					tabIndex++;
				}
			} else if (ViewMode.LinearLayout.equals(mViewMode)) {
				if (tab instanceof LinearLayout) {
					LinearLayout layout = (LinearLayout) tab;
					boolean isLeft = (i == 0);
					boolean isRight = ((i + 1) == count);

					backgroundForTab(layout, tabIndex, isLeft, isRight);

					tabIndex++;
				}
			}
		}
	}

	/**
	 * Registers the view as a tab and, when decideTabBackground is set, gives it a state drawable;
	 * without that flag the tab keeps its own background but still gets the click listener and
	 * tag.
	 */
	private void backgroundForTab(View tab, int tabIndex, boolean isLeft,
			boolean isRight) {
		tab.setTag(tabIndex);
		tabList.add(tab);
		tab.setOnClickListener(tabClicker);

		if (decideTabBackground) {
			Drawable background;
			// In Rectangle mode every tab shows the bar's background colour when unselected; in
			// the other modes unselected tabs are transparent so the rounded bar background shows
			// through, and only the end tabs get rounded corners.
			if (RoundMode.Rectangle.equals(mMode)) {
				background = customBackground();
			} else {
				if (isLeft) {
					background = leftBackground();
				} else if (isRight) {
					background = rightBackground();
				} else {
					background = middleBackground();
				}
			}
			tab.setBackgroundDrawable(background);
		}
	}

	/** 无圆角 */
	private Drawable customBackground() {
		// Pressed and selected both use the stroke colour; the normal state uses the bar's
		// background colour.
		ShapeDrawable onBg = new ShapeDrawable(new RectShape());
		onBg.getPaint().setColor(strokeColor);
		ShapeDrawable offBg = new ShapeDrawable(new RectShape());
		offBg.getPaint().setColor(background);

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(statePressed, onBg);
		drawable.addState(stateSelected, onBg);
		drawable.addState(stateNormal, offBg);
		return drawable;
	}

	/** 左边按钮，左半部分圆角 */
	private Drawable leftBackground() {
		// 外圆角数组：左上角x,左上角y,右上角x,右上角y,右下角x,右下角y,左下角x,左下角y
		float[] outerRadii = new float[] { outCorner, outCorner, 0, 0, 0, 0,
				outCorner, outCorner };
		ShapeDrawable onBg = new ShapeDrawable(new RoundRectShape(outerRadii,
				null, null));
		onBg.getPaint().setColor(strokeColor);
		ShapeDrawable offBg = new ShapeDrawable(new RectShape());
		offBg.getPaint().setColor(Color.TRANSPARENT);

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(statePressed, onBg);
		drawable.addState(stateSelected, onBg);
		drawable.addState(stateNormal, offBg);
		return drawable;
	}

	/** 最右边按钮，右半部分圆角 */
	private Drawable rightBackground() {
		// Only the top-right and bottom-right corners take the outer radius, matching the right
		// end of the bar.
		float[] outerRadii = new float[] { 0, 0, outCorner, outCorner,
				outCorner, outCorner, 0, 0 };
		ShapeDrawable onBg = new ShapeDrawable(new RoundRectShape(outerRadii,
				null, null));
		onBg.getPaint().setColor(strokeColor);
		ShapeDrawable offBg = new ShapeDrawable(new RectShape());
		offBg.getPaint().setColor(Color.TRANSPARENT);

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(statePressed, onBg);
		drawable.addState(stateSelected, onBg);
		drawable.addState(stateNormal, offBg);
		return drawable;
	}

	/** 中间按钮，无圆角 */
	private Drawable middleBackground() {
		ShapeDrawable onBg = new ShapeDrawable(new RectShape());
		onBg.getPaint().setColor(strokeColor);
		ShapeDrawable offBg = new ShapeDrawable(new RectShape());
		offBg.getPaint().setColor(Color.TRANSPARENT);

		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(statePressed, onBg);
		drawable.addState(stateSelected, onBg);
		drawable.addState(stateNormal, offBg);
		return drawable;
	}

	public int getTabSize() {
		return tabList.size();
	}

	/**
	 * An index outside the list deselects every tab but is still stored as the current item.
	 */
	private void refreshTabState(int index) {
		mSelectedTabIndex = index;
		int count = tabList.size();
		for (int i = 0; i < count; i++) {
			View tab = tabList.get(i);
			if (index == i) {
				tab.setSelected(true);
			} else {
				tab.setSelected(false);
			}
		}
	}

	abstract public ViewMode getViewMode();

	private OnClickListener tabClicker = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is always the Integer set in backgroundForTab, since only tabs get this
			// listener.
			int index = (Integer) v.getTag();
			setCurrentItem(index);
		}
	};

	/**
	 * Binding the same pager again does nothing; a new pager must already have an adapter, or the
	 * IllegalStateException is thrown after the old pager has lost its listener.
	 */
	public void bindViewPager(ViewPager viewPager) {
		if (mViewPager != viewPager) {
			if (mViewPager != null) {
				// Clear us from the old pager.
				mViewPager.setOnPageChangeListener(null);
			}
			final PagerAdapter adapter = viewPager.getAdapter();
			if (adapter == null) {
				throw new IllegalStateException(
						"ViewPager does not have adapter instance.");
			}
			mViewPager = viewPager;
			// Add ourselves as an OnPageChangeListener to the ViewPager
			mViewPager.setOnPageChangeListener(this);
		}
	}

	public void setTabChangeListener(TabChangeListener listener) {
		mTabListener = listener;
	}

	/**
	 * Tab state and the listener update even with no pager bound, so the bar also works on its
	 * own.
	 */
	public void setCurrentItem(int item) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(item);
		}
		refreshTabState(item);
		if (mTabListener != null)
			mTabListener.onTabChanged(item);
	}

	public int getCurrentItem() {
		return mSelectedTabIndex;
	}

	/**
	 * The bar occupies the pager's single page-change listener slot, so outside code must register
	 * here to get pager events forwarded.
	 */
	public void setOnPageChangeListener(
			OnPageChangeListener onPageChangeListener) {
		mPagerListener = onPageChangeListener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (mPagerListener != null) {
			mPagerListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		refreshTabState(position);
		if (mTabListener != null)
			mTabListener.onTabChanged(position);
		if (mPagerListener != null) {
			mPagerListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mPagerListener != null) {
			mPagerListener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * Only the selected index is saved; the tab views and drawables are rebuilt from the layout.
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		TabSavedState savedState = new TabSavedState(superState);
		savedState.currentItem = mSelectedTabIndex;
		return savedState;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof TabSavedState) {
			TabSavedState savedState = (TabSavedState) state;
			super.onRestoreInstanceState(savedState.getSuperState());
			// Restoring goes through setCurrentItem, so it also moves a bound pager and fires the
			// tab listener.
			setCurrentItem(savedState.currentItem);
		} else {
			super.onRestoreInstanceState(state);
		}
	}

}
