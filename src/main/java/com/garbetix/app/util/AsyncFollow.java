/*
 * Sends follow requests on background threads, using a static set of user IDs so that a second
 * request for the same user cannot start while one is in flight. FollowTask posts the stored user
 * key to FOLLOW_USER_URL, formatted with the user ID, and parses the JSON reply into a
 * FollowResponse. On the UI thread, an accepted response evicts the user from the UserFollowLoader
 * cache and records a local friendship when the reply says the two are friends. It then broadcasts
 * the followed ID locally and shows a toast, and the ID is removed from the pending set.
 */
package com.garbetix.app.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.R;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.FollowData;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.UserFollowLoader;
import com.garbetix.app.volley.FollowResponse;
import com.garbetix.app.volley.VolleyEntry;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AsyncFollow {

	/**
	 * An ID stays here from the call that starts its task until that task's onPostExecute, so
	 * repeat taps are ignored.
	 */
	static Set<Integer> pendingIds = new HashSet<Integer>();

	public static void follow(Context context, int userId) {
		if (!pendingIds.contains(userId)) {
			pendingIds.add(userId);
			new FollowTask(context, userId).execute();
		}
	}

	/**
	 * Same as follow, but also carries id, which is only echoed back in the broadcast's "id"
	 * extra; duplicates are still detected by userId alone.
	 */
	public static void followFrom(Context context, int id, int userId) {
		if (!pendingIds.contains(userId)) {
			pendingIds.add(userId);
			new FollowTask(context, id, userId).execute();
		}
	}

	static class FollowTask extends AsyncTask<Void, Void, FollowResponse> {

		/**
		 * A weak reference, so a pending request does not keep the context alive; once it is
		 * collected, the task skips the request or the result.
		 */
		private WeakReference<Context> contextRef;
		private int userId;
		/**
		 * Zero when the task is built through the two-argument constructor.
		 */
		private int id;

		public FollowTask(Context context, int userId) {
			contextRef = new WeakReference<Context>(context);
			this.userId = userId;
		}

		public FollowTask(Context context, int id, int userId) {
			contextRef = new WeakReference<Context>(context);
			this.userId = userId;
			this.id = id;
		}

		@Override
		protected FollowResponse doInBackground(Void... params) {
			Context context = contextRef.get();
			if (context != null) {
				String requestUrl = String.format(APPConstant.FOLLOW_USER_URL, userId);
				String ak = UserPreference.getUserKey(context);

				List<VolleyEntry<String, String>> postEntries = new ArrayList<VolleyEntry<String, String>>();
				postEntries.add(new VolleyEntry<String, String>("ak", ak));

				try {
					String jsonResponse = HttpUtil.postFormWithFiles(requestUrl, postEntries, null);
					FollowResponse response = JSON.parseObject(jsonResponse, FollowResponse.class);
					return response;
				} catch (IOException e) {
					LogUtil.logError(e);
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final FollowResponse result) {
			super.onPostExecute(result);
			Context context = contextRef.get();
			if (context != null && AppUtils.handleResponse(context, result)) {
				FollowData data = result.getData();
				final UserFollowLoader loader = UserFollowLoader.getInstance();
				loader.evict(userId);
				// 在本地数据库添加好友关系
				if (data.isFriend()) {
					int fromId = UserPreference.getUserId(context);
					DBManager.getInstance(context).addFriend(fromId, userId);
				}
				Intent intent = new Intent("com.garbetix.app_action_user_followed");
				intent.putExtra("com.garbetix.app_action_user_followed", userId);
				intent.putExtra("id", id);
				AppUtils.sendLocalBroadcast(context, intent);
				AppUtils.showToast(context, R.string.user_follow_success);
			}
			// Outside the if, so a failed or rejected request, or one whose context is gone, still
			// frees the ID for another try.
			pendingIds.remove(userId);
		}
	}
}
