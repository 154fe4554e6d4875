/*
 * Horizontally scrolling strip that shows one view per adapter item in a single inner horizontal
 * LinearLayout. The views are created once from setAdapter and created again whenever notifydata
 * is called.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 
 * 此类描述的是：路线规划点水平滑动容器
 */
public class RouteLinePotHScrollView extends HorizontalScrollView  {

	
	private LinearLayout layout;
	private BaseAdapter mAdapter;
	
	public RouteLinePotHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSmoothScrollingEnabled(true);
		setHorizontalFadingEdgeEnabled(false);
		// The scroll view holds only this row; every adapter view is added to it, not to the
		// scroll view.
		layout = new LinearLayout(context);
		layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		layout.setOrientation(0);
		addView(layout);
	}
	
	public void setAdapter(final Context context,BaseAdapter adapter){
		mAdapter = adapter;
		fillViewWithAdapter();
	}
	
	public void notifydata(){
		fillViewWithAdapter();
	}
	
    /**
     * Remove all children and then add the view found in the adapter
     */
    private synchronized void fillViewWithAdapter() {
        // When no adapter has been set the call returns without touching the row.
        if (getChildCount()==0 || getChildCount() == 0 || mAdapter==null) return;
        layout.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
        	// A null convertView is passed, so every refresh inflates fresh views instead of
        	// reusing the old ones.
        	layout.addView(mAdapter.getView(i, null, layout));
        }
        layout.requestLayout();
        requestLayout();
    }
}
