/*
 * Reloads one dynamic by id. doInBackground sends the user key, the stored latitude and longitude
 * strings and the id to HttpUtil.getDynamic and parses the JSON reply. onPreExecute and
 * onPostExecute report to a TaskListener on the main thread, but only while its isActive returns
 * true. The result is dropped when the context is gone.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.model.Dynamic;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogFactory;
import com.garbetix.app.volley.DynamicResponse;

import java.lang.ref.WeakReference;

/**
 * 刷新一条说话的内容
 *
 */
public class LoadDynamicTask extends AsyncTask<Void, Void, DynamicResponse> {
	
	/**
	 * Refreshes one dynamic by id; the listener is told of start and end only while isActive is
	 * true.
	 */
	private WeakReference<Context> weakCon = null;
	/**
	 * Despite the name, this is a strong reference; only isActive stops calls into a dead listener.
	 */
	private TaskListener weakListener = null;
	
	/**
	 * Passed back to the listener under "id" only on success.
	 */
	private long dynamicId;
	
	public LoadDynamicTask(Context context, long id, TaskListener listener) {
		weakCon = new WeakReference<Context>(context);
		dynamicId = id;
		weakListener = listener;
	}
	
	@Override
	protected DynamicResponse doInBackground(Void... params) {
		if (weakCon.get() != null) {
			Context con = weakCon.get();
			try {
				String userkey = UserPreference.getUserKey(con);
				String latStr = LocationPreference.getLatitude(con);
				String lngStr = LocationPreference.getLongitude(con);
				String json = HttpUtil.getDynamic(userkey, dynamicId, latStr, lngStr);
				return JSON.parseObject(json, DynamicResponse.class);
			} catch (Exception e) {
				// Any exception is logged and turned into a null result.
				LogFactory.e(e);
			}
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (weakListener != null) {
			TaskListener listener = weakListener;
			if (listener != null && listener.isActive()) {
				listener.onStart();
			}
		}
	}
	
	@Override
	protected void onPostExecute(DynamicResponse result) {
		super.onPostExecute(result);
		if (weakCon.get() != null && weakListener != null) {
			Context con = weakCon.get();
			TaskListener listener = weakListener;
			if (listener != null && listener.isActive()) {
				Bundle bundle = new Bundle();
				// On failure the listener is still called, with false and an empty bundle; on
				// success the bundle holds "id" and the Serializable "dynamic".
				boolean isSuccess = false;
				if (AppUtils.handleResponse(con, result)) {
					isSuccess = true;
					bundle.putLong("id", dynamicId);
					Dynamic dynamic = result.getData().getDynamic();
					bundle.putSerializable("dynamic", dynamic);
				} 
				listener.onResult(isSuccess, bundle);
			}
		} 
	}
}
