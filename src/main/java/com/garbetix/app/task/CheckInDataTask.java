/*
 * Fetches the signed-in user's check-in times from the server and stores them in the local
 * database. doInBackground posts the user key as the single form field "ak", and fastjson maps the
 * reply onto CheckInDataResponse. onPostExecute then runs on the UI thread and writes the returned
 * time list under the current user id. Both phases read the Context through a weak reference, so
 * once the context has been collected the task does nothing.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.CheckInDataResponse;
import com.garbetix.app.volley.VolleyEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CheckInDataTask extends AsyncTask<Void, Void, CheckInDataResponse> {
	private WeakReference<Context> contextRef = null;
	public CheckInDataTask(Context _context) {
		contextRef = new WeakReference<Context>(_context);
	}
	
	@Override
	protected CheckInDataResponse doInBackground(Void... params) {
		// Stays null when the context is gone or when the request or parsing throws, and that null
		// is what onPostExecute passes to handleResponse.
		CheckInDataResponse response = null;
		Context context = contextRef.get();
		if(context != null) {
			String ak = UserPreference.getUserKey(context);
			List<VolleyEntry<String, String>> array = new ArrayList<VolleyEntry<String, String>>();
			array.add(new VolleyEntry<String, String>("ak", ak));
			try {
				String json = HttpUtil.postFormList(APPConstant.CHECK_IN_URL, array);
				response = JSON.parseObject(json, CheckInDataResponse.class);
			} catch (Exception ex) { 
				LogUtil.logException(ex);
			}
		}
		return response;
	}
	
	@Override
	protected void onPostExecute(CheckInDataResponse response) {
		super.onPostExecute(response);
		Context context = contextRef.get();
		if(context != null) {
			if(AppUtils.handleResponse(context, response)) {
				List<Long> timeList = response.getData().getTime();
				int userId = UserPreference.getUserId(context);
				DBManager.getInstance(context).addCheckInList(userId, timeList);
			}
		}
	}
}
