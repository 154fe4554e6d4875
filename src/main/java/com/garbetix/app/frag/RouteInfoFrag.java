/*
 * Shows one route's details: a title, an HTML description, a paged photo strip, and one block per
 * day listing that day's sights. The sights wrap onto new rows when a row reaches the screen
 * width. The detail object is either stored with setDetail before the view exists, so that
 * onCreateView renders it, or delivered with onDataLoaded, which renders it at once. Rendering
 * fills the photo list that the pager adapter shares and rebuilds the day blocks from scratch.
 */
package com.garbetix.app.frag;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.adapter.SightPhotoAdapter;
import com.garbetix.app.model.DayPath;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.RouteDetail;
import com.garbetix.app.model.Sight;
import com.garbetix.app.util.AppUtils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class RouteInfoFrag extends Fragment{
	
	private SightPhotoAdapter mPhotoPagerAdapter;
	private ViewPager mViewPager;
	private View photoPager;
	private CirclePageIndicator mCirclePageIndicator;

	private LinearLayout dayPathContainer;
	
	/**
	 * Stays null until setDetail or a successful onDataLoaded supplies it; while it is null,
	 * loadData draws nothing.
	 */
	private RouteDetail detail = null;
	
	/**
	 * The pager adapter is built over this same list, so adding photos here and calling
	 * notifyDataSetChanged updates the pager.
	 */
	private List<Photo> mPhotoList = new ArrayList<Photo>();
	
	private TextView tvTitle;
	private TextView tvDesc;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.route_info, container,false);
		
		photoPager = contentView.findViewById(R.id.photo_pager_container);
		mViewPager = (ViewPager) photoPager.findViewById(R.id.pager);
		mCirclePageIndicator = (CirclePageIndicator) photoPager.findViewById(R.id.indicator);
		mPhotoPagerAdapter = new SightPhotoAdapter(getActivity(), mPhotoList);
		mViewPager.setAdapter(mPhotoPagerAdapter);
		mCirclePageIndicator.setViewPager(mViewPager);
		
		dayPathContainer = (LinearLayout) contentView.findViewById(R.id.daypath_container);
		tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
		tvDesc = (TextView) contentView.findViewById(R.id.tv_desc);
		
		// Draws the content only if setDetail was called before the view was created; otherwise
		// the views stay empty until onDataLoaded.
		loadData();
		
		return contentView;
	}
	
	/**
	 * Only stores the detail without drawing it, so it takes effect only when loadData runs next.
	 */
	public void setDetail(RouteDetail detail) {
		this.detail = detail;
	}
	
	/**
	 * Draws the detail at once, so the views found in onCreateView must already exist; a failed
	 * load (success false) leaves the screen unchanged.
	 */
	public void onDataLoaded(boolean success, RouteDetail detail) {
		if (success) {
			this.detail = detail;
			loadData();
		}
	}
	
	private void loadData() {
		if (detail != null) {
			String title = detail.getName();
			if (title != null) {
				tvTitle.setText(title);
			}
			String info = detail.getDescription();
			if (info != null) {
				// The description is parsed as HTML, so its markup is shown as formatting rather
				// than as text.
				tvDesc.setText(Html.fromHtml(info));
			}
			initPhotoPager();
			dayPathProcess();
		}
	}
	
	/*
	 * 初始化图片
	 */
	private void initPhotoPager(){
		if(detail.getPhotos() != null && detail.getPhotos().size()>0){
			// Photos are appended to the list that already exists rather than replacing it.
			mPhotoList.addAll(detail.getPhotos());
			mPhotoPagerAdapter.notifyDataSetChanged();
		}
	}
	
	/*
	 * 行程路线处理
	 */
	private void dayPathProcess(){
		// Day blocks from any earlier render are removed first, so drawing the route again
		// replaces them rather than adding to them.
		dayPathContainer.removeAllViews();
		List<DayPath> pathList = detail.getDay_paths();
		if(pathList != null && pathList.size()>0){
			for(DayPath path : pathList){
				dayPathItemSet(path);
			}
		}
		dayPathContainer.requestLayout();
	}
	
	private void dayPathItemSet(DayPath dpItem){
		if(dpItem != null){
			View dayPathItemView = LayoutInflater.from(getActivity()).inflate(R.layout.route_info_daypath,null,false);
			TextView dayNum = (TextView) dayPathItemView.findViewById(R.id.tv_daypath_num);
			LinearLayout dayTitleContainer = (LinearLayout) dayPathItemView.findViewById(R.id.tv_daypath_title);
			TextView dayDesc = (TextView) dayPathItemView.findViewById(R.id.tv_daypath_desc);
			// For example, a day value of 2 is shown as "Day 2".
			dayNum.setText("Day "+String.valueOf(dpItem.getDay()));
			setUpDayPathFlowLayout(dayTitleContainer,dpItem.getSightseeings());
			dayDesc.setText(dpItem.getText());
			
			dayPathContainer.addView(dayPathItemView);
		}
	}
	
	/**
	 * Lays the sights out in horizontal rows inside the container, with an arrow after every sight
	 * except the last, and starts a new row when the running width reaches the limit.
	 */
	private void setUpDayPathFlowLayout(LinearLayout container,List<Sight> list){
		WindowManager wM = (WindowManager) getActivity().getWindowManager();  
        Display display = wM.getDefaultDisplay();
        // The usable width is the screen width minus 40dp, converted to pixels.
        int maxWidth = display.getWidth() - AppUtils.dpToPx(getActivity(), 40);
        if(list != null && list.size()>0){
        	LinearLayout newLine = new LinearLayout(getActivity());
			newLine.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
			newLine.setOrientation(LinearLayout.HORIZONTAL);
        	int widthSoFar = 0;
			for(int i = 0; i<list.size();i++){
				Sight sight = list.get(i);
				TextView tvName = new TextView(getActivity());
				tvName.setText(sight.getName());
				tvName.setTextColor(Color.parseColor("#434343"));
				Drawable ic = getActivity().getResources().getDrawable(R.drawable.ic_loc_s);
				ic.setBounds(0,0,ic.getMinimumWidth(),ic.getMinimumHeight());
				tvName.setCompoundDrawables(ic, null, null, null);
				tvName.setCompoundDrawablePadding(5);
				
				// Measuring with spec 0 means UNSPECIFIED with size 0 for both sides, so the view
				// reports its natural size including the icon.
				tvName.measure(0, 0);
				int tmpWidth = tvName.getMeasuredWidth();
				widthSoFar += tmpWidth;
				
				ImageView arrow = new ImageView(getActivity());
				arrow.setPadding(5, 5, 5, 5);
				android.view.ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				arrow.setLayoutParams(lp);
				arrow.setImageResource(R.drawable.ic_p_a);
				arrow.measure(0, 0);
				int arrowWidth = arrow.getMeasuredWidth();
				widthSoFar += arrow.getMeasuredWidth();
				
				// Example with a limit of 680px and sights of 300px plus arrows of 20px: the
				// running width is 320, then 640, then 960. At the third sight the first two are
				// flushed as one row, and the third sight starts the next row.
				if(widthSoFar >= maxWidth){
//					previsous line
					container.addView(newLine);
//					next line
					newLine = new LinearLayout(getActivity());
					newLine.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
					newLine.setOrientation(LinearLayout.HORIZONTAL);
					// The last sight gets no arrow after it, but the arrow's width was still added
					// to the running width.
					if(i == (list.size()-1)){
						newLine.addView(tvName);
					}else {
						newLine.addView(tvName);
						newLine.addView(arrow);
					}
					// The new row already holds this sight and its arrow, so the count restarts
					// from their combined width.
					widthSoFar = tmpWidth+arrowWidth;
				}else {
					if(i == (list.size()-1)){
						newLine.addView(tvName);
					}else {
						newLine.addView(tvName);
						newLine.addView(arrow);
					}
				}
			}
			// The row still being built is added after the loop, since the loop adds a row only
			// when the width limit is reached.
			container.addView(newLine);
        }
         
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

}
