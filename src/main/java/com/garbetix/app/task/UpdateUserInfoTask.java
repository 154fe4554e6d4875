/*
 * Sends profile fields, plus an optional avatar, to the current user's endpoint and stores the
 * user the server returns. The caller's TaskListener gets onStart before the request and onResult
 * after it, each only while the listener reports itself active. On success the bundle carries the
 * saved User under "activity_user_info". On failure it is empty.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.User;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.UserResponse;
import com.garbetix.app.volley.VolleyEntry;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class UpdateUserInfoTask extends AsyncTask<Void, Void, UserResponse> {

	private WeakReference<Context> contextRef = null;

	private TaskListener listener = null;
	private List<VolleyEntry<String, String>> entries = null;
	private String imagePath = null;

	// The raw List is cast unchecked; it must be mutable because the user key is appended to it.
	public UpdateUserInfoTask(Context context, TaskListener listener, List entries) {
		this(context, listener, entries, null);
	}

	public UpdateUserInfoTask(Context context, TaskListener listener, List entries, String imagePath) {
		this.contextRef = new WeakReference<Context>(context);
		this.listener = listener;
		this.entries = entries;
		this.imagePath = imagePath;
	}

	protected UserResponse sendUserInfo(Void... unused) {
		Context context = contextRef.get();
		// With execute() the varargs array is empty rather than null, so in practice only a
		// collected context stops the request here.
		if (context == null || unused == null) {
			return null;
		}
		UserResponse response = null;
		try {
			String ak = UserPreference.getUserKey(context);
			// This appends to the caller's own list, so reusing one list for two tasks sends "ak"
			// twice.
			entries.add(new VolleyEntry<String, String>("ak", ak));

			int user_id = UserPreference.getUserId(context);
			// For user id 42 the target is URL_USER followed by "/42".
			String url = APPConstant.URL_USER + "/" + user_id;

			byte[] data = null;
			// A null or empty path sends no image bytes; otherwise the file is decoded at 400 by
			// 400 and encoded at quality 75.
			if (!TextUtils.isEmpty(imagePath)) {
				Bitmap bitmap = AsyncImage.getFileBitmapResized(imagePath, 400, 400);
				data = BitmapUtil.bitmapToBytes(bitmap, 75);
			}

			String fetchContent = HttpUtil.postFormWithBytes(url, entries, data);
			response = JSON.parseObject(fetchContent, UserResponse.class);
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return response;
	}

	protected void deliverResult(UserResponse response) {
		super.onPostExecute(response);
		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		// When the listener is missing or inactive, the result is dropped before the database
		// save, so the returned user is not stored either.
		if (listener == null || !listener.isActive()) {
			return;
		}
		boolean isOk = false;
		Bundle bundle = new Bundle();
		if (AppUtils.handleResponse(context, response)) {
			isOk = true;

			User user = response.getData().getUser();
			DBManager.getInstance(context).saveUser(user);
			bundle.putSerializable("activity_user_info", user);
		}
		// Called on success and failure alike; only the flag and the bundle's content differ.
		listener.onResult(isOk, bundle);
	}

	@Override
	protected UserResponse doInBackground(Void... params) {
		return sendUserInfo(params);
	}

	@Override
	protected void onPostExecute(UserResponse response) {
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
