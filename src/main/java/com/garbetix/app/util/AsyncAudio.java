/*
 * Downloads audio clips and plays them through one shared MediaPlayer, animating an ImageView
 * whose background is an AnimationDrawable. loadAudio starts one DownAudioTask per URL, keyed in
 * pendingViews so that a URL already downloading is not fetched again. The task's listener hands
 * the downloaded file path to togglePlayback. togglePlayback treats a repeat call with the same
 * path as a stop; otherwise it stops the current clip, rewinds the old view's animation and loads
 * the new file. The active flag is cleared by every stop, so a stop during a download cancels the
 * playback that download would start.
 */
package com.garbetix.app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garbetix.app.R;
import com.garbetix.app.task.DownAudioTask;
import com.garbetix.app.task.TaskListener;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AsyncAudio {

	private static AsyncAudio instance = null;
	private MediaPlayer mediaPlayer = null;
	private ImageView playingView = null;
	private String currentUrl = null;

	// 记录正在下载的 url 和 view 的键值对
	Map<String, ImageView> pendingViews = new HashMap<String, ImageView>();
	/**
	 * Set by loadAudio and cleared by every stop; a download that finishes while it is false does
	 * not play.
	 */
	boolean active = false;

	public AsyncAudio() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
	}

	public static AsyncAudio getInstance() {
		if (instance == null) {
			instance = new AsyncAudio();
		}
		return instance;
	}

	/**
	 * Stops the player if it is playing and shows the view's first animation frame. The view's
	 * background must be an AnimationDrawable (or the view null), because it is cast without a
	 * check.
	 */
	private void stopAndResetView(ImageView view) {
		active = false;
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
		if (view != null) {

			AnimationDrawable animationDrawable = (AnimationDrawable)view.getBackground();
			if (animationDrawable != null) {
				animationDrawable.stop();
				Drawable drawable = animationDrawable.getFrame(0);

				// setBackground exists from API 16 (Jelly Bean); older devices take the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					view.setBackground(drawable);
				} else {
					view.setBackgroundDrawable(drawable);
				}
			}
		}
	}

	public void loadAudio(final Context context, final String url, final ImageView view) {
		active = true;
		// 正在下载中, 只需补记对应的 view
		if (pendingViews.containsKey(url)) {
			ImageView previousView = pendingViews.get(url);
			if (previousView == null && view != null) {
				pendingViews.put(url, view);
			}
			return;
		}

		// Registering before the task starts means a repeat call for this URL returns early
		// instead of downloading twice; the listener removes the entry when the task reports back.
		pendingViews.put(url, view);

		TaskListener listener = new TaskListener() {
			@Override
			public void onResult(boolean succeed, Bundle data) {
				// Reads url and path from the result bundle, shadowing the method's url parameter.
				String url = data.getString("url");
				pendingViews.remove(url);
				// A prefetch passes a null view, so its download ends here without playing.
				if (succeed && active && view != null) {
					String path = data.getString("path");
					togglePlayback(context, path, view);
				}
			}
		};

		new DownAudioTask(url, listener).execute();
	}

	public void prefetchAudio(String url) {
		loadAudio(null, url, null);
	}

	public void stopAudio() {
		currentUrl = null;
		// The view goes to stopAndResetView only when its cast to AnimationDrawable will hold;
		// otherwise only the player is stopped.
		ImageView view = playingView != null && playingView.getBackground() instanceof AnimationDrawable ? playingView : null;
		stopAndResetView(view);
	}

	public void togglePlayback(final Context context, String path, final ImageView view) {
		try {
			if (!TextUtils.isEmpty(path)) {
				if (path.equals(currentUrl)) {
					currentUrl = null;
					stopAndResetView(view);
				} else {
					currentUrl = path;
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.stop();
						}
						// A different previous view with a running animation is rewound to frame
						// 0; the same view is left as it is.
						if (playingView != null && !playingView.equals(view)) {
							Drawable drawable = playingView.getBackground();
							if (drawable instanceof AnimationDrawable) {
								AnimationDrawable animationDrawable = (AnimationDrawable)drawable;
								if (animationDrawable != null && animationDrawable.isRunning()) {
									animationDrawable.stop();
									drawable = animationDrawable.getFrame(0);

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
										playingView.setBackground(drawable);
									} else {
										playingView.setBackgroundDrawable(drawable);
									}
								}
							}
						}
						// 跟随点击执行播放
						playingView = view;
						// reset() returns the player to idle, the only state setDataSource
						// accepts, whatever state the previous clip left it in.
						mediaPlayer.reset();
						mediaPlayer.setDataSource(path);
						// prepare() blocks until the file is ready; an unreadable path fails here
						// or in setDataSource and lands in the catch.
						mediaPlayer.prepare();
						mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

							@Override
							public void onPrepared(MediaPlayer mp) {
								mp.start();
								AnimationDrawable animationDrawable = (AnimationDrawable)view.getBackground();
								if (animationDrawable != null) {
									animationDrawable.start();
								}
							}
						});
						mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

							@Override
							public void onCompletion(MediaPlayer player) {
								// reset() returns the player to the idle state. currentUrl is
								// cleared, so the next toggle on the same path replays it.
								player.reset();
								currentUrl = null;
								AnimationDrawable animationDrawable = (AnimationDrawable)view.getBackground();
								if (animationDrawable != null) {
									animationDrawable.stop();
									Drawable drawable = animationDrawable.getFrame(0);

									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
										view.setBackground(drawable);
									} else {
										view.setBackgroundDrawable(drawable);
									}
								}
							}
						});
					}
				}
			}
		} catch (Exception e) {
			LogUtil.logError(e);
			if (context != null) {
				AppUtils.showToast(context, R.string.music_play_fail);
			}
		}
	}
}
