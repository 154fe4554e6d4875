/*
 * Image view cell that shows an emoticon bitmap scaled down to fit without cropping and gives its
 * name to accessibility services as the content description.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * One cell of an emoticon grid: the emoticon's image, its name as the content description.
 */
public class EmoticonItem extends ImageView {

	public EmoticonItem(Context context) {
		super(context);
		setScaleType(ScaleType.CENTER_INSIDE);
	}

	public void setEmoticon(Bitmap bitmap, CharSequence name) {
		setImageBitmap(bitmap);
		setContentDescription(name);
	}
}
