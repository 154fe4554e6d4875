/*
 * Shows photo thumbnails in the ImageViews of an inflated grid layout and reports taps with the
 * photo list and the tapped index. The constructor collects the ImageViews row by row into itemArr
 * and tags each one with its index. bindData loads or hides each slot, and onClick passes the tag
 * back to the listener.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbetix.app.R;
import com.garbetix.app.inter.PhotoItemListener;
import com.garbetix.app.model.Photo;
import com.garbetix.app.util.AsyncImage;

import java.util.ArrayList;
import java.util.List;

public class NineGridImage extends LinearLayout implements View.OnClickListener {

	private final int COLUM_COUNT = 3;
	private ImageView[] itemArr = null;
	private PhotoItemListener mListener = null;
	private List<Photo> photoList;

	public NineGridImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.nine_grid_image, this);
		List<ImageView> itemList = new ArrayList<ImageView>();
		// Every direct child must be a row that holds only ImageViews, or the casts throw. Walking
		// row by row gives indexes left to right, top to bottom.
		for (int i = 0; i < getChildCount(); i++) {
			ViewGroup rootChild = (ViewGroup) getChildAt(i);
			for (int j = 0; j < rootChild.getChildCount(); j++) {
				ImageView image = (ImageView) rootChild.getChildAt(j);
				itemList.add(image);
			}
		}
		
		itemArr = new ImageView[itemList.size()];
		itemList.toArray(itemArr);
		
		for (int i = 0; i < itemArr.length; i++) {
			itemArr[i].setOnClickListener(this);
			itemArr[i].setTag(i);
		}
		
	}

	public void bindData(List<Photo> list, PhotoItemListener listener) {
		this.photoList = list;
		this.mListener = listener;
		if (list != null && !list.isEmpty()) {
			// Rounds the photo count up to full rows of three. For example, 4 photos give 6: slots
			// 4 and 5 become INVISIBLE so the row keeps its shape, and slots from 6 on are GONE so
			// empty rows take no space.
			int spaceSize = (int) Math.ceil(list.size() / (float) COLUM_COUNT);
			spaceSize = spaceSize * COLUM_COUNT;
		
			for (int i = 0; i < itemArr.length; i++) {
				if (i < list.size()) {
					String url = list.get(i).getSmall_img();
					itemArr[i].setVisibility(VISIBLE);
					AsyncImage.displayUrlExact(getContext(), url, itemArr[i]);
				} else {
					if(i < spaceSize){
						itemArr[i].setVisibility(View.INVISIBLE);
					}else{
						itemArr[i].setVisibility(View.GONE);
					}
					// Clears the image left in an unused slot by an earlier binding.
					itemArr[i].setImageBitmap(null);
				}
			}
		} else {
			// A null or empty list hides every slot.
			for (int i = 0; i < itemArr.length; i++) {
				itemArr[i].setVisibility(View.GONE);
				itemArr[i].setImageBitmap(null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The tag set in the constructor is the slot index, which is also the index into
		// photoList.
		int position = (Integer) v.getTag();
		if (mListener != null) {
			mListener.onPhotoItemClick(photoList, position);
		}
	}
}
