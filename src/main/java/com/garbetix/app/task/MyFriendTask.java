/*
 * Fetches the signed-in user's friend list on a worker thread and hands it to the local database
 * on the main thread. doInBackground posts the stored user key as the "ak" form field and parses
 * the reply into a UserListResponse. Any exception there is logged and null is returned.
 * onPostExecute passes the result to AppUtils.handleResponse. Only when that returns true does it
 * call removeFriends with the current user id and the parsed users.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.User;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.UserListResponse;
import com.garbetix.app.volley.VolleyEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyFriendTask extends AsyncTask<Void, Void, UserListResponse> {

	/**
	 * Held weakly so a pending task does not keep the Context alive; once it is cleared, both
	 * phases skip all work.
	 */
	private WeakReference<Context> contextRef = null;

	public MyFriendTask(Context context){
		contextRef = new WeakReference<Context>(context);
	}
	
	@Override
	protected UserListResponse doInBackground(Void... params) {
		Context context = contextRef.get();
		if(context != null){
			String userKey = UserPreference.getUserKey(context);

			List<VolleyEntry<String, String>> entries = new ArrayList<VolleyEntry<String, String>>();
			entries.add(new VolleyEntry("ak", userKey));

			try {
				// Network or parse failures land in the catch below, and the task then ends with a
				// null result.
				String string = HttpUtil.postFormList(APPConstant.URL_FRIEND_LIST, entries);
				UserListResponse response  = JSON.parseObject(string, UserListResponse.class);
				return response;
			} catch (Exception e) {
				LogUtil.logException(e);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(UserListResponse result) {
		Context context = contextRef.get();
		if(context != null){
			// Returning here keeps getData() from being read whenever handleResponse returns
			// false.
			if(!AppUtils.handleResponse(context, result)){
				return;
			}
			ArrayList<User> friends = result.getData().getUsers();
			int userId = UserPreference.getUserId(context);
			DBManager.getInstance(context).removeFriends(userId, friends);
		}
	}
}
