/*
 * Shows a small focusable popup with three choices and reports which one is tapped. The
 * constructor inflates the layout and wires each of the three item views to this click handler. It
 * stores the item views in order, so a view's list index equals the position it reports. A click
 * maps the view id to that position and tells the listener. It then moves the selected state to
 * the tapped item and dismisses the popup, which also fires the listener's dismiss callback once
 * setListener has been called.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.garbetix.app.R;

import java.util.ArrayList;
import java.util.List;

public class TravelDatePopup implements View.OnClickListener{
	
	public interface Listener extends PopupWindow.OnDismissListener{
		void onItemClick(int position);
	}
	
	private PopupWindow mPopup = null;
	
	private Listener mListener = null;
	
	/**
	 * Item views in the order the constructor adds them; the positions used in onClick must stay
	 * in step with this order.
	 */
	private List<View> itemList = new ArrayList<View>();
	
	private int width,height;
	
	
	public TravelDatePopup(Context context) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.travel_date_popup, null);
		View view = contentView.findViewById(R.id.tv_latest_publish);
		view.setOnClickListener(this);
		itemList.add(view);
		view = contentView.findViewById(R.id.tv_latest_reply);
		view.setOnClickListener(this);
		itemList.add(view);
		view = contentView.findViewById(R.id.tv_hot);
		view.setOnClickListener(this);
		itemList.add(view);
		
		// "latest reply" is selected initially
		itemList.get(1).setSelected(true);

		mPopup = new PopupWindow(contentView);
		width = context.getResources().getDimensionPixelSize(R.dimen.date_popup_width);
		height = context.getResources().getDimensionPixelSize(R.dimen.date_popup_height);
		mPopup.setWidth(width);
		mPopup.setHeight(height);
		mPopup.setFocusable(true);
		mPopup.setBackgroundDrawable(new BitmapDrawable((Resources)null, (Bitmap)null));
		mPopup.update();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tv_latest_publish:
				preformOnItemClick(0);
				break;
			case R.id.tv_latest_reply:
				preformOnItemClick(1);
				break;
			case R.id.tv_hot:
				preformOnItemClick(2);
				break;
		}
	}
	
	/**
	 * Calls the listener before the selection changes and the popup closes; a position outside 0
	 * to 2 clears every item's selected state.
	 */
	void preformOnItemClick(int position){
		if(mListener != null)
			mListener.onItemClick(position);
		
		for(int i=0;i<itemList.size();i++){
			View v = itemList.get(i);
			if(position == i){
				v.setSelected(true);
			}else {
				v.setSelected(false);
			}
		}
		
		mPopup.dismiss();
	}
	
	public void setListener(Listener listener){
		mListener = listener;
		// The same object receives the dismiss callbacks, including the one caused by each item
		// click.
		mPopup.setOnDismissListener(listener);
	}
	
	public void show(View parent,int x,int y){
		mPopup.showAtLocation(parent, Gravity.LEFT|Gravity.TOP, x, y);
	}
}
