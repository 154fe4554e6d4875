/*
 * Shows up to one thumbnail per ImageView in the inflated three_grid_image layout, loading each
 * small image URL asynchronously. A click reports the whole photo list and the slot index to a
 * PhotoItemListener.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbetix.app.R;
import com.garbetix.app.inter.PhotoItemListener;
import com.garbetix.app.model.Photo;
import com.garbetix.app.util.AsyncImage;

import java.util.ArrayList;
import java.util.List;

/** 此类描述的是：三列照片控件 */
public class ThreeGridImage extends LinearLayout implements View.OnClickListener {

	private ImageView[] itemArr = null;
	private PhotoItemListener mListener = null;

	/** 列表 */
	private List<Photo> photoList;

	public ThreeGridImage(Context context, AttributeSet attrs) {
		super(context, attrs);

		setOrientation(LinearLayout.HORIZONTAL);
		// Every direct child of the inflated layout must be an ImageView, or the cast below throws
		// a ClassCastException.
		LayoutInflater.from(context).inflate(R.layout.three_grid_image, this);

		List<ImageView> itemList = new ArrayList<ImageView>();
		// 添加监听
		for (int i = 0; i < getChildCount(); i++) {
			ImageView iv = (ImageView) getChildAt(i);
			iv.setOnClickListener(this);
			// The tag is the slot index that onClick reads back as the photo position.
			iv.setTag(i);
			itemList.add(iv);
		}
		itemArr = new ImageView[itemList.size()];
		itemList.toArray(itemArr);
	}

	/** 绑定数据 */
	public void bindData(List<Photo> list, PhotoItemListener listener) {
		photoList = list;
		mListener = listener;

		if (list == null || list.isEmpty()) {
			for (int i = 0; i < itemArr.length; i++) {
				itemArr[i].setVisibility(View.GONE);
				itemArr[i].setImageBitmap(null);
			}
			return;
		}

		for (int i = 0; i < itemArr.length; i++) {
			if (i < list.size()) {
				String url = list.get(i).getSmall_img();
				itemArr[i].setVisibility(View.VISIBLE);
				AsyncImage.displayUrlExact(getContext(), url, itemArr[i]);

			} else {
				itemArr[i].setVisibility(View.INVISIBLE);
				itemArr[i].setImageBitmap(null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		if (mListener != null) {
			// The listener gets the full list, which may be longer than the row, together with the
			// tapped slot.
			mListener.onPhotoItemClick(photoList, position);
		}
	}

	public void setListener(PhotoItemListener listener) {
		mListener = listener;
	}
}
