package com.garbetix.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbetix.app.model.Photo;
import com.garbetix.app.util.AsyncImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Up to four photo cells, the cover of an album row; the cells are the ImageViews in its child rows
 * in the layout.
 */
public class FourGridImage extends LinearLayout {

	private List<ImageView> cells = new ArrayList<ImageView>();

	public FourGridImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			ViewGroup row = (ViewGroup) getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				cells.add((ImageView) row.getChildAt(j));
			}
		}
	}

	/** Shows the first photos in the cells; the other cells are cleared, as a recycled row may hold older ones. */
	public void bindData(List<Photo> list) {
		for (int i = 0; i < cells.size(); i++) {
			if (list != null && i < list.size()) {
				AsyncImage.displayUrlExact(getContext(), list.get(i).getSmall_img(), cells.get(i));
			} else {
				cells.get(i).setImageBitmap(null);
			}
		}
	}
}
