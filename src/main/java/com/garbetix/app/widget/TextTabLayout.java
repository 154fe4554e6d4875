package com.garbetix.app.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.garbetix.app.inter.TabChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A linear layout with bundled view pager.
 */
public class TextTabLayout extends LinearLayout implements OnPageChangeListener {

	private ViewPager viewPager;
    private int currentItem;
    
    /**
     * Filled once in onFinishInflate. A tab's index here equals its tag and its page position.
     */
    private List<View> tabs = new ArrayList<View>();

    public TextTabLayout(Context context, AttributeSet set) {
        super(context, set);
    }
	
    /**
     * Set tab selection index, update UI.
     * 
     * @param position
     */
    private void updateSelection(int position) {
    	// Also records currentItem, which onSaveInstanceState writes out. A position outside the
    	// tabs deselects every tab.
    	this.currentItem =  position;
    	final int length = tabs.size();
        for (int i = 0; i < length; ++i) {
        	View view = tabs.get(i);
            if (position == i) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
    }
    
    public void setViewPager(ViewPager viewPager) {
        // Setting the same pager again does nothing. When switching pagers, the old one stops
        // reporting to this layout first.
        if (this.viewPager != viewPager) {
            if (this.viewPager != null) {
                this.viewPager.setOnPageChangeListener(null);
            }
            // The pager must be non-null and already have an adapter, or this throws.
            if (viewPager.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            } else {
                this.viewPager = viewPager;
                this.viewPager.setOnPageChangeListener(this);
            }
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }
    
    /**
     * @return Tab size
     */
    public int getTabSize() {
    	return tabs.size();
    }

    @Override
    protected void onFinishInflate() {
        // Only the children present after inflation become tabs; views added later get no click
        // handling or selection.
        super.onFinishInflate();
        int childCount = getChildCount();
        for (int i=0; i<childCount; i++) {
        	View child = getChildAt(i);
        	// The child's index is stored as an Integer tag so the click handler can map the view
        	// back to a position.
        	child.setTag(i);
        	tabs.add(child);
        	child.setOnClickListener(tabClickListener);
        }
    }

    //////////////////////////////////////////////////////////////////////////
    // Paging changer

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
        // Updates the tabs without calling back into the pager, since the pager already shows this
        // page.
        updateSelection(position);
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(position);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Only state written by onSaveInstanceState is unwrapped. Restoring also moves the pager
        // and notifies the tab listener.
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
        Parcelable superState = super.onSaveInstanceState();
        TabSavedState savedState = new TabSavedState(superState);
        savedState.currentItem = currentItem;
        return savedState;
    }

    public void setCurrentItem(int item) {
        // When the pager moves to another page, its onPageSelected callback notifies the tab listener.
        boolean notifiedByPager = viewPager != null && viewPager.getCurrentItem() != item;
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        // Selection is updated even with no pager attached, so the tabs also work on their own.
        updateSelection(item);
        if (tabChangeListener != null && !notifiedByPager) {
            tabChangeListener.onTabChanged(item);
        }
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setTabChangeListener(TabChangeListener listener) {
        this.tabChangeListener = listener;
    }

    private OnPageChangeListener pageChangeListener;

    private TabChangeListener tabChangeListener = null;

    /**
     * Tab click listener
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is always the Integer index set in onFinishInflate, the only place this
            // listener is attached.
            int position = (Integer) v.getTag();
            setCurrentItem(position);
        }
    };
}
