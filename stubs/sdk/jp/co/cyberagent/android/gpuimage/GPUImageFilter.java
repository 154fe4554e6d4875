// Stand-in for GPUImage's GPUImageFilter: a colour matrix applied to a bitmap on the CPU (no OpenGL).
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GPUImageFilter {
	private final ColorMatrix matrix;

	public GPUImageFilter() {
		this(new ColorMatrix());
	}

	public GPUImageFilter(ColorMatrix matrix) {
		this.matrix = matrix;
	}

	/** A new bitmap: the source drawn through the matrix. */
	public Bitmap apply(Bitmap source) {
		Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(matrix));
		new Canvas(out).drawBitmap(source, 0, 0, paint);
		return out;
	}
}
