// Stand-in for GPUImage's sample GPUImageFilterTools: the filter types of the app's filter list, as colour matrices.
package jp.co.cyberagent.android.gpuimage.util;

import android.content.Context;
import android.graphics.ColorMatrix;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GPUImageFilterTools {
	public enum FilterType {
		NONE, GRAYSCALE, SEPIA, INVERT, CONTRAST, BRIGHTNESS, SATURATION, EXPOSURE,
		MONOCHROME, WARM, COOL, FADE, DARKEN, LOMO, HUE
	}

	/** A new filter for the type; each type has its own filter class, as the real filters do. */
	public static GPUImageFilter a(Context context, FilterType type) {
		switch (type) {
		case GRAYSCALE: return new GPUImageFilter(m(0, 1, 1, 1, 1, 0)) {};
		case SEPIA: return new GPUImageFilter(m(0, 1.07f, 0.95f, 0.78f, 1, 0)) {};
		case INVERT: return new GPUImageFilter(m(1, -1, -1, -1, 1, 255)) {};
		case CONTRAST: return new GPUImageFilter(m(1, 1, 1, 1, 1.5f, 0)) {};
		case BRIGHTNESS: return new GPUImageFilter(m(1, 1, 1, 1, 1, 40)) {};
		case SATURATION: return new GPUImageFilter(m(1.8f, 1, 1, 1, 1, 0)) {};
		case EXPOSURE: return new GPUImageFilter(m(1, 1.4f, 1.4f, 1.4f, 1, 0)) {};
		case MONOCHROME: return new GPUImageFilter(m(0, 0.8f, 0.9f, 1.1f, 1, 0)) {};
		case WARM: return new GPUImageFilter(m(1, 1.1f, 1, 0.85f, 1, 0)) {};
		case COOL: return new GPUImageFilter(m(1, 0.85f, 1, 1.15f, 1, 0)) {};
		case FADE: return new GPUImageFilter(m(0.8f, 1, 1, 1, 0.7f, 20)) {};
		case DARKEN: return new GPUImageFilter(m(1, 0.75f, 0.75f, 0.75f, 1, 0)) {};
		case LOMO: return new GPUImageFilter(m(1.3f, 1, 1, 1, 1.3f, 0)) {};
		case HUE: {
			ColorMatrix hue = new ColorMatrix();
			hue.setRotate(0, 60);
			return new GPUImageFilter(hue) {};
		}
		default: return new GPUImageFilter();
		}
	}

	/** Saturation, then per-channel scale, then contrast around mid-grey, then an offset. */
	private static ColorMatrix m(float saturation, float r, float g, float b, float contrast, float offset) {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(saturation);
		ColorMatrix scale = new ColorMatrix();
		scale.setScale(r, g, b, 1);
		cm.postConcat(scale);
		float t = (1 - contrast) * 128 + offset;
		cm.postConcat(new ColorMatrix(new float[] { contrast, 0, 0, 0, t, 0, contrast, 0, 0, t, 0, 0, contrast, 0, t, 0, 0, 0, 1, 0 }));
		return cm;
	}
}
