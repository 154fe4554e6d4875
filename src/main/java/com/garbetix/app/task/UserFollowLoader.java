/*
 * Loads follow data per user id, with the same singleton, 30-entry LRU cache and three-thread pool
 * layout. loadFollowData returns a cached value synchronously or starts a UserFollowTask. That
 * task posts the user key to a URL built from the id. On the main thread it then caches the data
 * and calls onFollowLoaded, or calls onFollowError. getFollowData only peeks at the cache, and
 * evict drops an entry so the next load fetches again.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.model.FollowData;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.EntryList;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.FollowResponse;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UserFollowLoader {

	/**
	 * volatile makes a thread that reads a non-null instance also see it fully constructed, which
	 * the double-checked creation below relies on.
	 */
	private static volatile UserFollowLoader instance;

	public static UserFollowLoader getInstance() {
		if (instance == null) {
			synchronized (UserFollowLoader.class) {
				if (instance == null)
					instance = new UserFollowLoader();
			}
		}
		return instance;
	}

	private UserFollowLoader() {
		executor = Executors.newFixedThreadPool(poolSize);
		// 30 个
		cache = new LruCache<Integer, FollowData>(30);
	}

	public interface CallBack {
		public void onFollowError(int user_id);

		public void onFollowLoaded(int user_id, FollowData data);

	}

	private final int poolSize = 3;
	LruCache<Integer, FollowData> cache;
	private Executor executor;

	/**
	 * Returns null on a miss and starts no load; a hit also marks the entry as recently used.
	 */
	public FollowData getFollowData(int user_id) {
		return cache.get(user_id);
	}

	public void loadFollowData(Context context, int user_id, CallBack callback) {
		// The int id is boxed to an Integer key; the same boxing applies in put and remove.
		FollowData data = cache.get(user_id);
		if (data != null) {
			callback.onFollowLoaded(user_id, data);
		} else {
			UserFollowTask task = new UserFollowTask(this, context, user_id, callback);
			if (Build.VERSION.SDK_INT >= 11) {
				task.executeOnExecutor(executor);
			} else {
				task.execute();
			}
		}
	}

	/**
	 * An in-flight task for this id still puts its result into the cache when it finishes.
	 */
	public void evict(int user_id) {
		cache.remove(user_id);
	}

	static class UserFollowTask extends AsyncTask<Void, Void, FollowResponse> {
		final UserFollowLoader loader;

		private WeakReference<Context> contextRef;
		private int userId;
		private CallBack callback;

		public UserFollowTask(UserFollowLoader loader, Context context, int user_id, CallBack callback) {
			this.loader = loader;
			contextRef = new WeakReference<Context>(context);
			this.userId = user_id;
			this.callback = callback;
		}

		protected FollowResponse fetchFollowData(Void... params) {
			FollowResponse response = null;
			Context context = contextRef.get();
			if (context == null) {
				return null;
			}

			EntryList<String, String> list = new EntryList<String, String>();
			// The user id is substituted into the URL template through String.format.
			String FETCH_FOLLOW_URL = String.format(APPConstant.URL_USER_FOLLOW, userId);
			list.addEntry("ak", UserPreference.getUserKey(context));

			try {
				String content = HttpUtil.postForm(FETCH_FOLLOW_URL, list);
				response = JSON.parseObject(content, FollowResponse.class);
			} catch (Exception e) {
				LogUtil.logException(e);
			}

			return response;
		}

		protected void deliverResult(FollowResponse response) {
			super.onPostExecute(response);
			Context context = contextRef.get();
			if (context == null) {
				return;
			}

			// Any failed or null response reports onFollowError; a collected context reports
			// nothing.
			if (AppUtils.isResponseOk(response)) {
				FollowData fd = response.getData();
				loader.cache.put(userId, fd);
				callback.onFollowLoaded(userId, fd);
			} else {
				callback.onFollowError(userId);
			}
		}

		@Override
		protected FollowResponse doInBackground(Void... params) {
			return fetchFollowData(params);
		}

		@Override
		protected void onPostExecute(FollowResponse response) {
			deliverResult(response);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}
}
