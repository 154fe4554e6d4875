package com.garbetix.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.android.ex.photo.views.PhotoView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.garbetix.app.R;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class AsyncImage {

	/**
	 * The builder setters keep their short names here. Every option set uses ARGB_8888 except the
	 * rounded-circle one, which uses RGB_565 to halve the bytes per pixel.
	 */
	static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	.b(R.drawable.default_image_bg) // resource or drawable
	.c(R.drawable.default_image_bg) // resource or drawable
	.c(true)
	.a(new FadeInBitmapDisplayer(200)).a(Bitmap.Config.ARGB_8888)
	.d(true).a();

	static DisplayImageOptions backgroundOptions = new DisplayImageOptions.Builder()
	.a(R.color.white).b(R.drawable.ic_stub) // resource or drawable
	.c(R.drawable.ic_stub) // resource or drawable
	.a(Bitmap.Config.ARGB_8888)
	.a();

	static DisplayImageOptions exactFadeOptions = new DisplayImageOptions.Builder()
	.a(R.drawable.default_image).b(R.drawable.default_image_bg) // resource or drawable
	.c(R.drawable.default_image_bg) // resource or drawable
	.b(true).c(true)
	.a(ImageScaleType.EXACTLY)
	.a(new FadeInBitmapDisplayer(200)).a(Bitmap.Config.ARGB_8888)
	.d(true).a();

	static DisplayImageOptions exactOptions = new DisplayImageOptions.Builder()
	.a(R.drawable.default_square_image).b(R.drawable.default_image_bg) // resource or drawable
	.c(R.drawable.default_image_bg) // resource or drawable
	.b(true).c(true)
	.a(ImageScaleType.EXACTLY)
	.a(Bitmap.Config.ARGB_8888)
	.d(true).a();

	static DisplayImageOptions circleOptions = new DisplayImageOptions.Builder()
	.a(R.drawable.default_avatar).b(R.drawable.default_avatar) // resource or drawable
	.c(R.drawable.default_avatar) // resource or drawable
	.b(true).c(true)
	.a(ImageScaleType.EXACTLY).a(new CircleBitmapDisplayer())
	.a(Bitmap.Config.ARGB_8888)
	.d(true).a();

	static DisplayImageOptions exactFadeCachedOptions = new DisplayImageOptions.Builder()
	.a(R.drawable.default_image).b(R.drawable.default_image_bg) // resource or drawable
	.c(R.drawable.default_image_bg) // resource or drawable
	.a(Bitmap.Config.ARGB_8888)
	.a(ImageScaleType.EXACTLY).a(new FadeInBitmapDisplayer(200))
	.a(true)
	.b(true).d(true).a();

	static DisplayImageOptions fadeOptions = new DisplayImageOptions.Builder()
	.a(R.drawable.default_image).b(R.drawable.default_image_bg) // resource or drawable
	.c(R.drawable.default_image_bg) // resource or drawable
	.a(new FadeInBitmapDisplayer(200))
	.a(ImageScaleType.EXACTLY)
	.a(true).a();

	public static Bitmap getDrawableBitmap(int id) {
		// This is a universal-image-loader scheme url, so resource ids go through the same loader
		// and option sets as network images.
		final String imageUrl = "drawable://" + id;
		// loadImageSync blocks the calling thread and assumes initImageLoader has already been
		// called; these three sync helpers do not call it themselves.
		return ImageLoader.getInstance().loadImageSync(imageUrl, defaultOptions);
	}

	public static Bitmap getFileBitmap(String path) {
		final String imageUrl = "file:///" + path;
		return ImageLoader.getInstance().loadImageSync(imageUrl, defaultOptions);
	}

	public static Bitmap getFileBitmapResized(String path, int width, int height) {
		final String imageUrl = "file:///" + path;
		return ImageLoader.getInstance().loadImageSync(imageUrl, new ImageSize(width, height), defaultOptions);
	}

	/**
	 * This only reports a path for a url that already has a cached file that exists. Otherwise it
	 * returns null and does not download anything.
	 */
	public static String getCachedFilePath(Context context, String url) {
		initImageLoader(context);
		File file = ImageLoader.getInstance().d().a(url);
		return (file != null && file.exists()) ? file.getAbsolutePath() : null;
	}

	public static void clearMemoryCache() {
		ImageLoader.getInstance().c();
	}

	public static void initImageLoader(Context context) {
		// This guard makes every display helper safe to call repeatedly; only the first call's
		// context builds the configuration.
		if (!ImageLoader.getInstance().isInited()) {
			long maxMemory = Runtime.getRuntime().maxMemory();
			LogUtil.log("MaxMemory:" + maxMemory);
			// The memory cache gets one eighth of the heap limit; for example a 128 MB heap gives
			// a 16 MB LRU cache.
			int memoryCacheSize = (int)(maxMemory / 8);

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.a(3)
			.a(new Md5FileNameGenerator())
			.b(60 * 1024 * 1024).a(new LRULimitedMemoryCache(memoryCacheSize))
			.a(QueueProcessingType.LIFO)
			.a(new OkImageDownloader(context))
			.a();
			ImageLoader.getInstance().init(config);
		}
	}

	public static void displayDrawableOnView(Context context, int id, View view) {
		initImageLoader(context);
		final String imageUrl = "drawable://" + id;
		// The background wrapper draws into the View's background, so any View can take a
		// drawable.
		ImageLoader.getInstance().displayImage(imageUrl, new ViewBackgroundAware(view), backgroundOptions);
	}

	public static void displayDrawable(Context context, int id, ImageView view) {
		initImageLoader(context);
		final String imageUrl = "drawable://" + id;
		ImageLoader.getInstance().displayImage(imageUrl, view, fadeOptions);
	}

	public static void displayFile(Context context, File file, ImageView view) {
		initImageLoader(context);
		final String imageUrl = "file:///" + file.getAbsolutePath();
		// File images here are drawn as circles, the same as displayUrl.
		ImageLoader.getInstance().displayImage(imageUrl, view, circleOptions);
	}

	public static void displayFileResized(Context context, File file, ImageView view, int width,
		int height) {
		initImageLoader(context);
		final String imageUrl = "file:///" + file.getAbsolutePath();
		ImageSize imageSize = new ImageSize(width, height);
		ImageLoader.getInstance().a(imageUrl, view, defaultOptions, imageSize);
	}

	public static void displayFileInPhotoView(Context context, File file, PhotoView view, ImageLoadingListener listener) {
		initImageLoader(context);
		final String imageUrl = "file:///" + file.getAbsolutePath();
		ImageLoader.getInstance().displayImage(imageUrl, new PhotoViewAware(view), defaultOptions, listener);
	}

	public static void displayFileInGpuView(Context context, File file, GPUImageView view) {
		initImageLoader(context);
		final String imageUrl = "file:///" + file.getAbsolutePath();
		ImageLoader.getInstance().displayImage(imageUrl, new GPUImageViewAware(view), defaultOptions);
	}

	public static void displayUrlOnView(Context context, String url, View view) {
		initImageLoader(context);
		ImageLoader.getInstance().displayImage(url, new ViewBackgroundAware(view), backgroundOptions);
	}

	public static void displayUrl(Context context, String url, ImageView view) {
		initImageLoader(context);
		ImageLoader.getInstance().displayImage(url, view, circleOptions);
	}

	public static void displayUrlCircleResized(Context context, String url, ImageView view,
		int width, int height) {
		initImageLoader(context);
		ImageSize imageSize = new ImageSize(width, height);
		ImageLoader.getInstance().a(url, view, circleOptions, imageSize);
	}

	public static void loadUrl(Context context, String url, ImageLoadingListener listener) {
		initImageLoader(context);
		ImageLoader.getInstance().loadImage(url, listener);
	}

	public static void displayDrawableFadeIn(Context context, int id, ImageView view) {
		initImageLoader(context);
		final String imageUrl = "drawable://" + id;
		ImageLoader.getInstance().displayImage(imageUrl, view, fadeOptions);
	}

	public static void displayFileExact(Context context, File file, ImageView view) {
		initImageLoader(context);
		final String imageUrl = "file:///" + file.getAbsolutePath();
		ImageLoader.getInstance().displayImage(imageUrl, view, exactFadeOptions);
	}

	public static void displayFileExactResized(Context context, File file, ImageView view,
		int width, int height) {
		initImageLoader(context);
		final String imageUrl = "file:///" + file.getAbsolutePath();
		ImageSize imageSize = new ImageSize(width, height);
		ImageLoader.getInstance().a(imageUrl, view, exactOptions, imageSize);
	}

	public static void displayUrlRoundedCircle(Context context, String url, ImageView view) {
		initImageLoader(context);
		// The options are rebuilt on every call; the displayer arguments 3 and -1 are passed
		// through unchanged.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.a(R.drawable.default_avatar).b(R.drawable.default_avatar) // resource or drawable
		.c(R.drawable.default_avatar) // resource or drawable
		.b(true).c(true)
		.a(Bitmap.Config.RGB_565)
		.a(ImageScaleType.EXACTLY).a(new CircleBitmapDisplayer(3, -1))
		.a();
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	public static void displayUrlExact(Context context, String url, ImageView view) {
		initImageLoader(context);
		ImageLoader.getInstance().displayImage(url, view, exactFadeOptions);
	}

	public static void displayUrlFadeResized(Context context, String url, ImageView view, int width,
		int height) {
		initImageLoader(context);
		ImageSize size = new ImageSize(width, height);
		ImageLoader.getInstance().a(url, view, exactFadeOptions, size);
	}

	public static void displayUrlExactResized(Context context, String url, ImageView view,
		int width, int height) {
		initImageLoader(context);
		ImageSize size = new ImageSize(width, height);
		ImageLoader.getInstance().a(url, view, exactOptions, size);
	}

	public static void displayFileFadeResized(Context context, File file, ImageView view, int width,
		int height) {
		initImageLoader(context);
		final String imageUrl = "file:///" + file.getAbsolutePath();
		ImageSize size = new ImageSize(width, height);
		ImageLoader.getInstance().a(imageUrl, view, exactFadeCachedOptions, size);
	}
}
