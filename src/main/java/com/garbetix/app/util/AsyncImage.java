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
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.garbetix.app.R;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class AsyncImage {

	/**
	 * Every option set uses ARGB_8888 except the
	 * rounded-circle one, which uses RGB_565 to halve the bytes per pixel.
	 */
	static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.default_image_bg) // resource or drawable
	.showImageOnFail(R.drawable.default_image_bg) // resource or drawable
	.cacheOnDisk(true)
	.displayer(new FadeInBitmapDisplayer(200)).bitmapConfig(Bitmap.Config.ARGB_8888)
	.considerExifParams(true).build();

	/**
	 * Neither memory nor disk caching is enabled, so each display decodes again; white shows while
	 * loading, and ic_stub shows for an empty URI or a failure.
	 */
	static DisplayImageOptions backgroundOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.color.white).showImageForEmptyUri(R.drawable.ic_stub) // resource or drawable
	.showImageOnFail(R.drawable.ic_stub) // resource or drawable
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.build();

	/**
	 * Caches in memory and on disk, decodes to exactly the target size, applies EXIF orientation
	 * and fades in over 200 ms.
	 */
	static DisplayImageOptions exactFadeOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_image).showImageForEmptyUri(R.drawable.default_image_bg) // resource or drawable
	.showImageOnFail(R.drawable.default_image_bg) // resource or drawable
	.cacheInMemory(true).cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.displayer(new FadeInBitmapDisplayer(200)).bitmapConfig(Bitmap.Config.ARGB_8888)
	.considerExifParams(true).build();

	/**
	 * Like exactFadeOptions, but with no fade and a square placeholder while loading.
	 */
	static DisplayImageOptions exactOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_square_image).showImageForEmptyUri(R.drawable.default_image_bg) // resource or drawable
	.showImageOnFail(R.drawable.default_image_bg) // resource or drawable
	.cacheInMemory(true).cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.considerExifParams(true).build();

	/**
	 * Avatar placeholder for loading, empty URI and failure; the decoded bitmap is handed to
	 * CircleBitmapDisplayer for display.
	 */
	static DisplayImageOptions circleOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar) // resource or drawable
	.showImageOnFail(R.drawable.default_avatar) // resource or drawable
	.cacheInMemory(true).cacheOnDisk(true)
	.imageScaleType(ImageScaleType.EXACTLY).displayer(new CircleBitmapDisplayer())
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.considerExifParams(true).build();

	/**
	 * Memory cache only, with no disk cache; resetViewBeforeLoading clears the view first, so a
	 * reused view shows no earlier image while the new one loads.
	 */
	static DisplayImageOptions exactFadeCachedOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_image).showImageForEmptyUri(R.drawable.default_image_bg) // resource or drawable
	.showImageOnFail(R.drawable.default_image_bg) // resource or drawable
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.imageScaleType(ImageScaleType.EXACTLY).displayer(new FadeInBitmapDisplayer(200))
	.resetViewBeforeLoading(true)
	.cacheInMemory(true).considerExifParams(true).build();

	/**
	 * Neither cache is enabled; displayDrawable and displayDrawableFadeIn both use this set.
	 */
	static DisplayImageOptions fadeOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.default_image).showImageForEmptyUri(R.drawable.default_image_bg) // resource or drawable
	.showImageOnFail(R.drawable.default_image_bg) // resource or drawable
	.displayer(new FadeInBitmapDisplayer(200))
	.imageScaleType(ImageScaleType.EXACTLY)
	.resetViewBeforeLoading(true).build();

	/**
	 * Decodes on the calling thread and returns only when the bitmap is ready, or null on failure.
	 */
	public static Bitmap getDrawableBitmap(int id) {
		final String imageUrl = "drawable://" + id;
		return ImageLoader.getInstance().loadImageSync(imageUrl, defaultOptions);
	}

	public static Bitmap getFileBitmap(String path) {
		final String imageUrl = "file:///" + path;
		return ImageLoader.getInstance().loadImageSync(imageUrl, defaultOptions);
	}

	/**
	 * ImageSize makes width by height the decode target, so the loader can decode the file below
	 * full resolution.
	 */
	public static Bitmap getFileBitmapResized(String path, int width, int height) {
		final String imageUrl = "file:///" + path;
		return ImageLoader.getInstance().loadImageSync(imageUrl, new ImageSize(width, height), defaultOptions);
	}

	/**
	 * Returns the cached file only if it still exists on disk; null when url was never cached or
	 * was loaded with options that skip the disk cache.
	 */
	public static String getCachedFilePath(Context context, String url) {
		initImageLoader(context);
		File file = ImageLoader.getInstance().getDiskCache().get(url);
		return (file != null && file.exists()) ? file.getAbsolutePath() : null;
	}

	/**
	 * Drops decoded bitmaps held in memory; files in the disk cache stay.
	 */
	public static void clearMemoryCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	public static void initImageLoader(Context context) {
		// Only the first call configures the loader; later calls, even with another context,
		// change nothing.
		if (!ImageLoader.getInstance().isInited()) {
			long maxMemory = Runtime.getRuntime().maxMemory();
			LogUtil.log("MaxMemory:" + maxMemory);
			// One eighth of the heap limit: a maxMemory of 268435456 bytes gives a 33554432-byte
			// (32 MB) LRU memory cache.
			int memoryCacheSize = (int)(maxMemory / 8);

			// LIFO serves the newest request first; the disk cache is capped at 60 MB with MD5
			// file names, and OkImageDownloader fetches remote images.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(3)
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.diskCacheSize(60 * 1024 * 1024).memoryCache(new LRULimitedMemoryCache(memoryCacheSize))
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.imageDownloader(new OkImageDownloader(context))
			.build();
			ImageLoader.getInstance().init(config);
		}
	}

	/**
	 * ViewBackgroundAware lets a plain View, not only an ImageView, receive the image under
	 * backgroundOptions.
	 */
	public static void displayDrawableOnView(Context context, int id, View view) {
		initImageLoader(context);
		final String imageUrl = "drawable://" + id;
		ImageLoader.getInstance().displayImage(imageUrl, new ViewBackgroundAware(view), backgroundOptions);
	}

	public static void displayDrawable(Context context, int id, ImageView view) {
		initImageLoader(context);
		final String imageUrl = "drawable://" + id;
		ImageLoader.getInstance().displayImage(imageUrl, view, fadeOptions);
	}

	/**
	 * Local files shown this way get circleOptions, the same set as displayUrl.
	 */
	public static void displayFile(Context context, File file, ImageView view) {
		initImageLoader(context);
		final String imageUrl = "file:///" + file.getAbsolutePath();
		ImageLoader.getInstance().displayImage(imageUrl, view, circleOptions);
	}

	public static void displayFileResized(Context context, File file, ImageView view, int width,
		int height) {
		initImageLoader(context);
		final String imageUrl = "file:///" + file.getAbsolutePath();
		ImageSize imageSize = new ImageSize(width, height);
		// The two nulls are the loading and progress listeners; ImageViewAware with an explicit
		// ImageSize replaces the view's own size as the decode target.
		ImageLoader.getInstance().displayImage(imageUrl, new ImageViewAware(view), defaultOptions, imageSize, null, null);
	}

	/**
	 * PhotoViewAware adapts the PhotoView for the loader, and listener receives the load events.
	 */
	public static void displayFileInPhotoView(Context context, File file, PhotoView view, ImageLoadingListener listener) {
		initImageLoader(context);
		final String imageUrl = "file:///" + file.getAbsolutePath();
		ImageLoader.getInstance().displayImage(imageUrl, new PhotoViewAware(view), defaultOptions, listener);
	}

	/**
	 * GPUImageViewAware adapts the GPUImageView as the loader's display target.
	 */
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
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(view), circleOptions, imageSize, null, null);
	}

	/**
	 * No target view and no options are passed, so the loader's defaults apply and the bitmap
	 * reaches the caller only through listener.
	 */
	public static void loadUrl(Context context, String url, ImageLoadingListener listener) {
		initImageLoader(context);
		ImageLoader.getInstance().loadImage(url, listener);
	}

	/**
	 * Same effect as displayDrawable: both use fadeOptions.
	 */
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
		ImageLoader.getInstance().displayImage(imageUrl, new ImageViewAware(view), exactOptions, imageSize, null, null);
	}

	public static void displayUrlRoundedCircle(Context context, String url, ImageView view) {
		initImageLoader(context);
		// Built afresh on every call. RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888, so
		// a 200x200 avatar needs 80,000 bytes instead of 160,000.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avatar).showImageForEmptyUri(R.drawable.default_avatar) // resource or drawable
		.showImageOnFail(R.drawable.default_avatar) // resource or drawable
		.cacheInMemory(true).cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY).displayer(new CircleBitmapDisplayer(3, -1))
		.build();
		ImageLoader.getInstance().displayImage(url, view, options);
	}

	public static void displayUrlExact(Context context, String url, ImageView view) {
		initImageLoader(context);
		ImageLoader.getInstance().displayImage(url, view, exactFadeOptions);
	}

	/**
	 * Like displayUrlExact, but it decodes to width by height rather than the view's size.
	 */
	public static void displayUrlFadeResized(Context context, String url, ImageView view, int width,
		int height) {
		initImageLoader(context);
		ImageSize size = new ImageSize(width, height);
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(view), exactFadeOptions, size, null, null);
	}

	/**
	 * Uses exactOptions: disk and memory caching, no fade, square placeholder while loading.
	 */
	public static void displayUrlExactResized(Context context, String url, ImageView view,
		int width, int height) {
		initImageLoader(context);
		ImageSize size = new ImageSize(width, height);
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(view), exactOptions, size, null, null);
	}

	/**
	 * exactFadeCachedOptions keeps the decoded file in memory only and blanks the view before
	 * loading.
	 */
	public static void displayFileFadeResized(Context context, File file, ImageView view, int width,
		int height) {
		initImageLoader(context);
		final String imageUrl = "file:///" + file.getAbsolutePath();
		ImageSize size = new ImageSize(width, height);
		ImageLoader.getInstance().displayImage(imageUrl, new ImageViewAware(view), exactFadeCachedOptions, size, null, null);
	}

	/**
	 * A user head as a circle, with a listener for the load.
	 */
	public static void loadHead(Context context, String url, ImageView view, ImageLoadingListener listener) {
		initImageLoader(context);
		ImageLoader.getInstance().displayImage(url, view, circleOptions, listener);
	}
}
