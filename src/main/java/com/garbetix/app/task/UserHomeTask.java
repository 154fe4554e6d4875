/*
 * Fetches one user's page, passing both the user id and the extra string to
 * HttpUtil.fetchByIdOrUsername. On success the UserPage goes back through the listener bundle, and
 * a User converted from it is saved to the database. The listener follows the same rule as in the
 * other tasks: onStart and onResult reach it only while it is active.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.User;
import com.garbetix.app.model.UserPage;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.UserPageResponse;

import java.lang.ref.WeakReference;

public class UserHomeTask extends AsyncTask<Void, Void, UserPageResponse> {

	private WeakReference<Context> contextRef = null;
	private TaskListener listener = null;
	private int userId;
	private String extra;

	public UserHomeTask(Context context, TaskListener listener, int userId, String extra) {
		this.contextRef = new WeakReference<Context>(context);
		this.listener = listener;
		this.userId = userId;
		this.extra = extra;
	}

	protected UserPageResponse fetchUserPage(Void... params) {
		UserPageResponse response = null;
		Context context = contextRef.get();
		if (context == null) {
			return null;
		}
		// Read outside the try; only the request and the parsing are guarded.
		String ak = UserPreference.getUserKey(context);
		try {
			String fetchContent = HttpUtil.fetchByIdOrUsername(ak, userId, extra);

			response = JSON.parseObject(fetchContent, UserPageResponse.class);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return response;
	}

	protected void deliverResult(UserPageResponse response) {
		super.onPostExecute(response);
		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		// An inactive listener drops the result before the database save, so the user is not
		// cached locally.
		if (listener == null || !listener.isActive()) {
			return;
		}
		boolean isOk = false;
		Bundle bundle = new Bundle();
		if (AppUtils.handleResponse(context, response)) {
			isOk = true;
			UserPage page = response.getData().getUser();
			//传回界面
			bundle.putSerializable("activity_user_info", page);

			//保存到数据库
			User user = User.fromPage(page);
			DBManager.getInstance(context).saveUser(user);

		}
		listener.onResult(isOk, bundle);
	}

	@Override
	protected UserPageResponse doInBackground(Void... params) {
		return fetchUserPage(params);
	}

	@Override
	protected void onPostExecute(UserPageResponse response) {
		deliverResult(response);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener == null || !listener.isActive()) {
			return;
		}
		listener.onStart();
	}
}
