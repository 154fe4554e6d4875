/*
 * Displays one image from PhotoAct's urls, chosen by the position passed in the arguments, and
 * reads the host's urls and filePaths fields directly. The image is fetched through Universal
 * Image Loader rather than bound to the view. The loading listener hides the progress bar, sets
 * the bitmap and records the cached file path under the position. On failure it hides the progress
 * bar and shows a toast. The fragment works only inside PhotoAct, since onCreateView casts the
 * activity to it.
 */
package com.garbetix.app.frag;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.ex.photo.views.OnScreenListener;
import com.garbetix.app.PhotoAct;
import com.garbetix.app.R;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * One page of PhotoAct: the image at this position of the host's urls. Once it has loaded, its
 * cached file is recorded in the host's filePaths so that it can be downloaded. A tap toggles
 * the host's bottom bar.
 */
public class PhotoFragment extends Fragment implements OnScreenListener {

	private static final String KEY_POSITION = "position";

	/**
	 * The position is kept in the arguments, so a fragment that the pager recreates reads the same
	 * page.
	 */
	public static PhotoFragment newInstance(int position) {
		PhotoFragment fragment = new PhotoFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_POSITION, position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_photo, container, false);
		final ImageView photo = (ImageView) view.findViewById(R.id.photo);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		final PhotoAct act = (PhotoAct) getActivity();
		final int position = getArguments().getInt(KEY_POSITION);
		final String url = act.urls.get(position);

		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.toggleBottomBar();
			}
		});
		// Kept in the disk cache, so that the page can be downloaded once it has loaded.
		AsyncImage.initImageLoader(act);
		// loadImage returns the bitmap to the listener instead of binding it to the ImageView,
		// which is why the listener sets it itself.
		ImageLoader.getInstance().loadImage(url, new DisplayImageOptions.Builder().cacheOnDisk(true).build(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
				progressBar.setVisibility(View.GONE);
				photo.setImageBitmap(bitmap);
				String path = AsyncImage.getCachedFilePath(act, url);
				// Recorded only when the cache holds a file, so a missing path leaves this page
				// out of filePaths.
				if (path != null) {
					act.filePaths.put(position, path);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
				AppUtils.showToast(act.getApplicationContext(), R.string.failed_load_photo);
			}
		});
		return view;
	}

	/**
	 * The image is shown at its fitted size, so the pager may take swipes either way.
	 */
	@Override
	public boolean a(float x, float y) {
		return true;
	}

	/**
	 * Returns true for any point, as a does.
	 */
	@Override
	public boolean b(float x, float y) {
		return true;
	}
}
