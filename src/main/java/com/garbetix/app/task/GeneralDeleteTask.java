/*
 * Sends a request built from a list of name-value parameters through HttpUtil.requestWithList and
 * maps the JSON reply onto a class the caller gives, for any response type T. The listener gets
 * onStart before the request and onResult with the parsed object afterwards, each only while it
 * reports itself active.
 */
package com.garbetix.app.task;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.VolleyEntry;

import java.util.List;

public class GeneralDeleteTask<T> extends AsyncTask<Void, Void, T> {

	private GeneralTaskListener<T> listener;
	private Class<T> responseClass;
	private List<VolleyEntry<String, String>> params = null;
	private String url;

	public GeneralDeleteTask(String _url, List _params, Class<T> _responseClass,
			GeneralTaskListener<T> l) {
		url = _url;
		params = _params;
		responseClass = _responseClass;
		listener = l;
	}

	@Override
	protected T doInBackground(Void... args) {
		T response = null;
		// A null parameter list skips the request entirely, so the listener receives null, the
		// same as after any exception.
		if (params != null) {
			try {
				String json = HttpUtil.requestWithList(url, params);
				response = JSON.parseObject(json, responseClass);
			} catch (Exception ex) {
				LogUtil.logException(ex);
			}
		}
		return response;
	}

	@Override
	protected void onPostExecute(T result) {
		super.onPostExecute(result);
		if (listener != null && listener.isActive()) {
			listener.onResult(result);
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(listener != null && listener.isActive()) {
			listener.onStart();
		}
	}
}
