/*
 * A vertical LinearLayout that builds one child per adapter item and spreads the children sideways
 * by setting each child's left margin. notifyDataSetChanged adds the children hidden and clears
 * the placed flag. On the next draw, dispatchDraw calls placeChildrenOnPurpose, which uses the
 * measured widths to place the children once per data set and makes them visible. Only then does
 * drawing go ahead. Each child's click goes through an ItemClicker that carries its adapter
 * position to the OnItemClickListener.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.garbetix.app.util.AppUtils;

import java.util.Random;

/**
 * 给聚合云子项定位，不考虑高度，垂直排列
 *
 */
public class PlaceChildLayout extends LinearLayout {

	private BaseAdapter mAdapter = null;
	private boolean isChildrenPlaced = false;
	private OnItemClickListener mListener = null;
	
	public PlaceChildLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
	
	/**
	 * Placement runs here because measured widths are known by draw time. Children are drawn only
	 * after the flag says they have been placed.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		placeChildrenOnPurpose();
		if(isChildrenPlaced) {
			super.dispatchDraw(canvas);
		}
	}
	
	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		notifyDataSetChanged();
	}
	
	public BaseAdapter getAdapter() {
		return mAdapter;
	}
	
	/**
	 * Rebuilds every child from scratch, with no view recycling since convertView is always null.
	 * Each child is WRAP_CONTENT and stays INVISIBLE until it is placed. The placed flag is reset
	 * only when an adapter is set.
	 */
	public void notifyDataSetChanged() {
		removeAllViews();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View view = mAdapter.getView(i, null, this);
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				view.setVisibility(View.INVISIBLE);
				view.setLayoutParams(params);
				view.setOnClickListener(new ItemClicker(i));
				addView(view);
			}
			isChildrenPlaced = false;
		}
	}
	
	/**
	 * Picks each left in [0, available - width). If the new span overlaps the previous child's
	 * span [lastX, lastRight], it picks again on whichever side has more room. For example,
	 * available 300 and width 100 give a range of 200. With the previous child at [50, 150], a
	 * left of 80 overlaps. Room on the right is 200 - 150 = 50, which is not greater than 50, so
	 * left is picked from [0, 50). Random.nextInt needs a positive bound, so each child must be
	 * narrower than the available width.
	 */
	void placeChildrenRandom() {
		if (!isChildrenPlaced) {
			//可用宽度
			int avliableWidth = this.getMeasuredWidth() - this.getPaddingLeft()- this.getPaddingRight();
			Random widthRandom = new Random();
			int lastX = 0;
			int lastRight  = 0;
			for(int i=0;i<getChildCount();i++){
				View child = getChildAt(i);
				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) child.getLayoutParams();
				//宽度随机
				int width = child.getMeasuredWidth();
				int itemAvliableWidth = avliableWidth - width;
				int left = widthRandom.nextInt(itemAvliableWidth) ;
				int right = left + width;

				//如果正在画的这个view的left和上一个view重叠
				if(right >= lastX && left <= lastRight){
					//如果右边剩余的空间 大于 前一个left 则在 [前一个right <---> 可用的右边界] 内再随机一次
					//否则在[0 <---> 前一个left] 随机
					if(itemAvliableWidth - lastRight > lastX){//如果前一个view和右边框之间的间隔大于前一个view的left，则随机到右边
						left = lastRight + widthRandom.nextInt(itemAvliableWidth - lastRight) ;
					}else{
						left = widthRandom.nextInt(lastX) ;
					}
				}

				params.leftMargin = left;
				child.setLayoutParams(params);
				child.setVisibility(View.VISIBLE);

				lastX = left;
				lastRight = left + width;
			}
			isChildrenPlaced = true;
		}
	}
	
	void placeChildrenOnPurpose() {
		if(!isChildrenPlaced) {
			//可用宽度
			int avliableWidth = this.getMeasuredWidth() - this.getPaddingLeft()- this.getPaddingRight();
			Random widthRandom = new Random();
			int lastX = 0;
			int lastRight  = 0;
			for(int i=0; i<getChildCount(); i++){
				
				View child = getChildAt(i);
				LayoutParams params =  (android.widget.LinearLayout.LayoutParams) child.getLayoutParams();
				//宽度随机
				int width = child.getMeasuredWidth();
				int itemAvliableWidth = avliableWidth - width;
				
				// The first eight children sit at fixed offsets around the centred position
				// (available - width) / 2, alternating to the right and left by the child width
				// plus a dp gap. Case 2 instead shifts 10 raw pixels left. For example, available
				// 300 and width 100 give a centre of 100, so case 0 gets 200 px plus 15 dp.
				// Children past the eighth use the random rule, and lastX and lastRight track only
				// those children, starting from 0.
				switch (i) {
				case 0:
					params.leftMargin = ((avliableWidth - width) / 2) + width + AppUtils.dpToPx(this.getContext(),15);;
					break;
				case 1:
					params.leftMargin = ((avliableWidth - width) / 2) - width - AppUtils.dpToPx(this.getContext(),40);;
					break;
				case 2:
					params.leftMargin = ((avliableWidth - width) / 2)  - 10 ;
					break;
				case 3:
					params.leftMargin = ((avliableWidth - width) / 2) + width + AppUtils.dpToPx(this.getContext(),10);;
					break;
				case 4:
					params.leftMargin = ((avliableWidth - width) / 2) - width - AppUtils.dpToPx(this.getContext(),20);;
					break;
				case 5:
					params.leftMargin = ((avliableWidth - width) / 2) + width + AppUtils.dpToPx(this.getContext(),30);;
					break;
				case 6:
					params.leftMargin = ((avliableWidth - width) / 2) - width - AppUtils.dpToPx(this.getContext(),45);;
					break;
				case 7:
					params.leftMargin = ((avliableWidth - width) / 2) + width + AppUtils.dpToPx(this.getContext(),5);;
					break;
				default:
					//参照物的其他坐标，随机定位
					int left = widthRandom.nextInt(itemAvliableWidth);
					int right = left + width;

					//如果正在画的这个view的left和上一个view重叠
					if(right >= lastX && left <= lastRight){
						//如果右边剩余的空间 大于 前一个left 则在 [前一个right <---> 可用的右边界] 内再随机一次
						//否则在[0 <---> 前一个left] 随机
						if(itemAvliableWidth - lastRight > lastX){//如果前一个view和右边框之间的间隔大于前一个view的left，则随机到右边
							left = lastRight + widthRandom.nextInt(itemAvliableWidth - lastRight) ;
						}else{
							left = widthRandom.nextInt(lastX) ;
						}
					}

					params.leftMargin = left;

					lastX = left;
					lastRight = left + width;
					break;
				}	
				child.setLayoutParams(params);
				child.setVisibility(View.VISIBLE);
			}
			isChildrenPlaced = true;
		}
	}
	
	public interface OnItemClickListener{
		void onItemClick(PlaceChildLayout parent, View view, int position);
	}
	
	/**
	 * Captures the index when the child is built, so a click reports the adapter position.
	 */
	private class ItemClicker implements OnClickListener{
		
		private int position;
		
		public ItemClicker(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			if (mListener != null) {
				mListener.onItemClick(PlaceChildLayout.this, v, position);
			}
		}
	}
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}
}
