/*
 * Posts edits to an existing travel note with its photos and, on success, broadcasts the updated
 * note locally. The caller supplies the form fields as VolleyEntry pairs plus the note id.
 * doInBackground adds the user key, compresses each photo, posts everything to the note's URL and
 * parses a TravelNoteResponse. A TaskListener hears onStart before the work and onResult after it,
 * each only while it reports itself active.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.model.TravelNote;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.LogFactory;
import com.garbetix.app.volley.TravelNoteResponse;
import com.garbetix.app.volley.VolleyEntry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UpdateTravelNoteTask extends
		AsyncTask<Void, Void, TravelNoteResponse> {

	/**
	 * If the Context has been collected, doInBackground returns null and onPostExecute skips the
	 * listener entirely, so no onResult arrives.
	 */
	private WeakReference<Context> weakCon = new WeakReference<Context>(null);
	/**
	 * Despite its name this is a strong reference, so the listener lives as long as the task;
	 * isActive() is checked before every callback.
	 */
	private TaskListener weakListener = null;
	private List<VolleyEntry<String, String>> requestParams = null;
	private List<String> pathList = null;
	private long noteId;

	public UpdateTravelNoteTask(Context context, TaskListener listener,
			List<VolleyEntry<String, String>> requestParams, long noteId,
			List<String> pathList) {
		weakCon = new WeakReference<Context>(context);
		weakListener = listener;
		this.requestParams = requestParams;
		this.pathList = pathList;
		this.noteId = noteId;
	}

	@Override
	protected TravelNoteResponse doInBackground(Void... params) {

		if (weakCon.get() != null) {
			Context context = weakCon.get();
			String userkey = UserPreference.getUserKey(context);
			// Appends the user key as the "ak" field to the list passed in, so the caller's list
			// holds one more entry after the task runs.
			requestParams.add(new VolleyEntry<String, String>("ak", userkey));

			String url = "https://api.travel-site.example/travelnotes/"
					+ noteId;
			List<byte[]> byteList = new ArrayList<byte[]>();
			if (pathList != null && !pathList.isEmpty()) {
				for (String path : pathList) {
					// Photos are bounded to 800 by 800 here, and each result is added to byteList
					// as returned, one entry per path.
					byte[] fileArr = BitmapUtil.compressBitmapToArr(path,
							800, 800);
					byteList.add(fileArr);
				}
			}
			try {
				String json = HttpUtil.generalPostByte(url, requestParams,
						byteList);

				return JSON.parseObject(json, TravelNoteResponse.class);
			} catch (Exception e) {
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
	protected void onPostExecute(TravelNoteResponse result) {
		super.onPostExecute(result);

		if (weakCon.get() != null) {
			Context context = weakCon.get();

			TaskListener listener = weakListener;
			if (listener != null && listener.isActive()) {
				boolean isSuccess = false;

				if (AppUtils.handleResponse(context, result)) {
					isSuccess = true;
					TravelNote note = result.getData().getTravelNotes();
					// The same string serves as the intent action and as the extra key that
					// carries the updated TravelNote to local receivers.
					Intent intent = new Intent(
							"com.garbetix.app_action_travelnote_updated");
					intent.putExtra("com.garbetix.app_action_travelnote_updated", note);
					AppUtils.sendLocalBroadcast(context, intent);
				}

				// onResult gets a null Bundle here; success reaches the listener only through the
				// flag, and the data only through the broadcast.
				listener.onResult(isSuccess, null);
			}
		}
	}

}
