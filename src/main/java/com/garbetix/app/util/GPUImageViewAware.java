package com.garbetix.app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.imageaware.ViewAware;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Lets the image loader hand its bitmap to a GPUImageView, which shows it through its filter;
 * placeholders that are no bitmap are not shown.
 */
public class GPUImageViewAware extends ViewAware {

	public GPUImageViewAware(GPUImageView view) {
		super(view);
	}

	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		if (drawable instanceof BitmapDrawable) {
			((GPUImageView) view).setImage(((BitmapDrawable) drawable).getBitmap());
		}
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		((GPUImageView) view).setImage(bitmap);
	}
}
