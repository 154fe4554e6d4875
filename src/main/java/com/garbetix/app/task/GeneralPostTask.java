/*
 * Posts a list of name-value fields as a form with no files through HttpUtil.postFormWithFiles and
 * maps the JSON reply onto the caller's class T with fastjson. The listener gets onStart before
 * the request and onResult after it, each only while it reports itself active.
 */
package com.garbetix.app.task;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.VolleyEntry;

import java.util.List;

public class GeneralPostTask<T> extends AsyncTask<Void, Void, T> {
	private String url;
	private List<VolleyEntry<String, String>> params = null;
	private GeneralTaskListener<T> listener;
	private Class<T> responseClass;
	
	public GeneralPostTask(String _url, List _params, Class<T> _responseClass, GeneralTaskListener<T> l) {
		url = _url;
		params = _params;
		responseClass = _responseClass;
		listener = l;
	}

	@Override
	protected T doInBackground(Void... params) {
		T response = null;
		// The varargs parameter shadows the field, hence this.params; a null list skips the
		// request and yields a null result.
		if(this.params != null) {
			try {
				String json = HttpUtil.postFormWithFiles(url, this.params, null);
				response = JSON.parseObject(json, responseClass);
			} catch (Exception ex) { 
				LogUtil.logException(ex);
			}
		}
		return response;
	}
	
	@Override
	protected void onPreExecute() {
		if(listener != null && listener.isActive()) {
			listener.onStart();
		}
	}
	
	@Override
	protected void onPostExecute(T result) {
		if(listener != null && listener.isActive()) {
			listener.onResult(result);
		}
	}
}
