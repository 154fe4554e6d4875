/*
 * Loads the photo and video notes of one owner for one timeline entry (country, city, month and
 * year) and keeps the results in memory. One lazily created instance holds an LRU cache of up to
 * 30 lists keyed by TimeLine, plus a pool of three worker threads. loadPhotos answers from the
 * cache when it can; otherwise it starts a UserPhotoTask. That task posts a form in the
 * background, parses the JSON, and on the main thread stores the list in the shared cache before
 * calling back. A failed or unparseable response produces no callback at all.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.model.NotePhoto;
import com.garbetix.app.model.TimeLine;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.EntryList;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.NotePhotoResponse;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TimeLinePhotoLoader {
	private static TimeLinePhotoLoader instance;

	/**
	 * Double-checked creation: the outer check avoids locking once the instance exists, and the
	 * inner check stops two threads that both saw null from each building one.
	 */
	public static TimeLinePhotoLoader getInstance() {
		if (instance == null) {
			synchronized (TimeLinePhotoLoader.class) {
				if (instance == null)
					instance = new TimeLinePhotoLoader();
			}
		}
		return instance;
	}

	private TimeLinePhotoLoader() {
		// poolSize is a constant initialised to 3, so it already holds 3 when the pool is built
		// here.
		executor = Executors.newFixedThreadPool(poolSize);
		// 30 个
		cache = new LruCache<TimeLine, List<NotePhoto>>(30);
	}

	public interface Callback {
		public void onPhotosLoaded(TimeLine item, List<NotePhoto> photos);
	}

	private final int poolSize = 3;
	/**
	 * Package-private so the nested task can write results into it. Lookups match on TimeLine
	 * equality, so a hit depends on how TimeLine defines equals and hashCode.
	 */
	LruCache<TimeLine, List<NotePhoto>> cache;
	private Executor executor;

	public void loadPhotos(Context context, TimeLine item, int owner_id, Callback callback) {
		// On a hit the callback runs synchronously, before loadPhotos returns. A miss calls back
		// later on the main thread. Two misses for the same item before the first finishes start
		// two requests.
		List<NotePhoto> photos = cache.get(item);
		if (photos != null) {
			callback.onPhotosLoaded(item, photos);
		} else {
			UserPhotoTask task = new UserPhotoTask(this, context, item, owner_id, callback);
			// From API 11 the fixed pool lets up to three loads run at once; older devices fall
			// back to plain execute().
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(executor);
			} else {
				task.execute();
			}
		}
	}

	static class UserPhotoTask extends AsyncTask<Void, Void, NotePhotoResponse> {
		final TimeLinePhotoLoader loader;

		/**
		 * Held weakly so a pending load does not keep an Activity alive. Once it is collected, the
		 * fetch returns null and no callback is made.
		 */
		private WeakReference<Context> contextRef;
		private TimeLine line;
		private int userId;
		private Callback callback;

		public UserPhotoTask(TimeLinePhotoLoader loader, Context context, TimeLine line, int owner_id, Callback callback) {
			this.loader = loader;
			contextRef = new WeakReference<Context>(context);
			this.line = line;
			this.userId = owner_id;
			this.callback = callback;
		}

		protected NotePhotoResponse fetchPhotos(Void... params) {
			NotePhotoResponse response = null;
			Context context = contextRef.get();
			if (context == null) {
				return null;
			}

			// The filter asks for every note of this owner with a photo in the timeline's place
			// and month, videos included but not videos only.
			EntryList<String, String> list = new EntryList<String, String>();
			list.addEntry("ak", UserPreference.getUserKey(context));
			list.addEntry("all", String.valueOf(true));
			list.addEntry("owner_id", String.valueOf(userId));
			list.addEntry("country", String.valueOf(line.getCountry()));
			list.addEntry("city", String.valueOf(line.getCity()));
			list.addEntry("month", String.valueOf(line.getMonth()));
			list.addEntry("year", String.valueOf(line.getYear()));
			list.addEntry("hasPhoto", String.valueOf(true));
			list.addEntry("includeVideo", String.valueOf(true));
			list.addEntry("onlyVideo", String.valueOf(false));

			// A network or parse exception is logged and leaves response null, which deliverResult
			// treats as not OK.
			try {
				String content = HttpUtil.postForm(APPConstant.URL_NOTE_PHOTOS, list);
				response = JSON.parseObject(content, NotePhotoResponse.class);
			} catch (Exception e) {
				LogUtil.logException(e);
			}

			return response;
		}

		protected void deliverResult(NotePhotoResponse response) {
			super.onPostExecute(response);
			Context context = contextRef.get();
			if (context == null) {
				return;
			}

			if (AppUtils.isResponseOk(response)) {
				List<NotePhoto> photos = response.getData().getNotes();
				// The list is cached before the callback, so a load started from inside the
				// callback already hits the cache.
				loader.cache.put(line, photos);
				callback.onPhotosLoaded(line, photos);
			}
		}

		@Override
		protected NotePhotoResponse doInBackground(Void... params) {
			return fetchPhotos(params);
		}

		@Override
		protected void onPostExecute(NotePhotoResponse response) {
			deliverResult(response);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
}
