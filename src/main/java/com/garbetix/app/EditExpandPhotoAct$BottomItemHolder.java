/*
 * Holds the photo and count views of one bottom-strip item; the activity stores it as the item
 * view's tag.
 */
package com.garbetix.app;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

class EditExpandPhotoAct$BottomItemHolder {

	@InjectView(R.id.iv_photo)
	public ImageView	iv_photo;
	@InjectView(R.id.tv_count)
	public TextView		tv_count;

	public EditExpandPhotoAct$BottomItemHolder(View view) {
		ButterKnife.inject(this, view);
	}
}
