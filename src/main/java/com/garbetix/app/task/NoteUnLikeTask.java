/*
 * Unlikes one note. doInBackground sends the note id with the stored user key and parses the JSON
 * reply. onPostExecute then broadcasts the unlike locally on success and reports the outcome to
 * the listener if it is still active. Nothing happens after the request if the context has been
 * garbage collected.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogFactory;
import com.garbetix.app.volley.CodeResponse;

import java.lang.ref.WeakReference;

/**
 * Removes a like from a travel note; unlike NoteLikeTask it gives no onStart call.
 */
public class NoteUnLikeTask extends AsyncTask<Void, Void, CodeResponse> {
	private WeakReference<Context> weakCon = null;
	private TaskListener weakListener = null;
	private long noteId;
	
	public NoteUnLikeTask(Context context, TaskListener listener, long noteId) {
		weakCon = new WeakReference<Context>(context);
		weakListener = listener;
		this.noteId = noteId;
	}
	
	@Override
	protected CodeResponse doInBackground(Void... params) {
		try {
			Context context = weakCon.get();
			if (context == null) {
				return null;
			}
			String userkey = UserPreference.getUserKey(context);
			String json = HttpUtil.unLikeNote(userkey, noteId);
			return JSON.parseObject(json, CodeResponse.class);
		} catch (Exception e) {
			LogFactory.e(e);
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(CodeResponse result) {
		super.onPostExecute(result);
		Context context = weakCon.get();
		if (context != null) {
			boolean isSuccess = false;
			Bundle bundle = new Bundle();
			// The bundle always carries the id, so a listener can match even a failed result to
			// its note.
			bundle.putLong("id", noteId);
			if (AppUtils.handleResponse(context, result)) {
				isSuccess = true;
				Intent intent = new Intent("com.garbetix.app_action_note_unliked");
				// Only the note id is sent with this broadcast, keyed by the action string, unlike
				// the like broadcast, which also carries the note and the user id.
				intent.putExtra("com.garbetix.app_action_note_unliked", noteId);
				AppUtils.sendLocalBroadcast(context, intent);
			}
			
			TaskListener listener = weakListener;
			if (listener != null && listener.isActive()) {
				listener.onResult(isSuccess, bundle);
			}
		}
	}
}
