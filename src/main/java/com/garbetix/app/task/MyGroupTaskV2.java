/*
 * Fetches the user's group list on a worker thread and syncs it into the local database on the
 * main thread. The stored user key goes to HttpUtil.fetchByAk and the reply is parsed as a
 * GroupListResponse; any exception is logged and null is returned. After handleResponse accepts
 * the result, syncGroups gets the user id and groups. A local broadcast announcing the change
 * follows.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.Group;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.GroupListResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MyGroupTaskV2 extends AsyncTask<Void, Void, GroupListResponse> {

	private WeakReference<Context> contextRef = null;

	public MyGroupTaskV2(Context context){
		contextRef = new WeakReference<Context>(context);
	}
	
	@Override
	protected GroupListResponse doInBackground(Void... params) {
		// The try covers the context lookup, the fetch and the parse alike, so a failure in any of
		// them ends in a null result.
		try {
			Context context = contextRef.get();
			if(context != null){				
				String userKey = UserPreference.getUserKey(context);

				String string = HttpUtil.fetchByAk(userKey);

				GroupListResponse response  = JSON.parseObject(string, GroupListResponse.class);
				
				return response;
			}
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(GroupListResponse result) {
		super.onPostExecute(result);
		if(contextRef.get() != null){
			Context context = contextRef.get();
			if(!AppUtils.handleResponse(context, result)){
				return;
			}
			ArrayList<Group> groups = result.getData().getGroups();
			int userId = UserPreference.getUserId(context);
			DBManager.getInstance(context).syncGroups(userId, groups);

			// Sent only after syncGroups has returned, so receivers are notified after the
			// database call finishes.
			Intent intent = new Intent("com.garbetix.app_action_group_list_changed");
			// The application context is used for the broadcast rather than the context the task
			// was given.
			AppUtils.sendLocalBroadcast(context.getApplicationContext(), intent);
		}
	}
}
