// Stand-in for GPUImage's GPUImageView: a plain image view holding a bitmap and showing it through its filter.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {
	private Bitmap image;
	private GPUImageFilter filter;

	public GPUImageView(Context context) {
		super(context);
	}

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImage(Bitmap bitmap) {
		image = bitmap;
		show();
	}

	public GPUImageFilter getFilter() {
		return filter;
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
		show();
	}

	/** Drops the filter, so the image shows as it is. */
	public void a() {
		setFilter(null);
	}

	public Bitmap getBitmapWithFilterApplied() {
		return image == null || filter == null ? getBitmapWithNoFilter() : filter.apply(image);
	}

	public Bitmap getBitmapWithNoFilter() {
		return image == null ? null : image.copy(Bitmap.Config.ARGB_8888, false);
	}

	private void show() {
		setImageBitmap(image == null || filter == null ? image : filter.apply(image));
	}
}
