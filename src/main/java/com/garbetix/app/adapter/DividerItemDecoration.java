/*
 * Adds dividerSize of spacing around each RecyclerView item. The first item also gets the leading
 * edge, so gaps between items and at both ends are all one divider wide.
 */
package com.garbetix.app.adapter;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    protected int dividerSize = 0;
    protected int orientation = 0;
    
    public DividerItemDecoration(int dividerSize,int orientation){
    	this.dividerSize = dividerSize;
    	this.orientation = orientation;
    }
    
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
			RecyclerView.State state) {
		// Horizontal lists pad top, right and bottom, and add left only for position 0. With size
		// 10, every gap and both ends are 10 pixels.
		if(orientation == LinearLayoutManager.HORIZONTAL){
			outRect.top = dividerSize;
			outRect.right = dividerSize;
			outRect.bottom = dividerSize;
			
			if(parent.getChildLayoutPosition(view) == 0){
				outRect.left = dividerSize;
			}
		} else {
			outRect.left = dividerSize;
			outRect.right = dividerSize;
			outRect.bottom = dividerSize;
			
			if(parent.getChildLayoutPosition(view) == 0){
				outRect.top = dividerSize;
			}
		}
		
	}
    
}
