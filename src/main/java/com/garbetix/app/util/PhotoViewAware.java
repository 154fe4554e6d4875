package com.garbetix.app.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.android.ex.photo.views.PhotoView;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * Lets the image loader bind its bitmap to a PhotoView.
 */
public class PhotoViewAware extends ViewAware {

	public PhotoViewAware(PhotoView view) {
		super(view);
	}

	@Override
	protected void setImageDrawableInto(Drawable drawable, View view) {
		if (drawable instanceof BitmapDrawable) {
			((PhotoView) view).a(((BitmapDrawable) drawable).getBitmap());
		} else {
			((PhotoView) view).setImageDrawable(drawable);
		}
	}

	@Override
	protected void setImageBitmapInto(Bitmap bitmap, View view) {
		((PhotoView) view).a(bitmap);
	}
}
