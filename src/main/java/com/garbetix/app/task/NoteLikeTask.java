/*
 * Likes one note for the current user. doInBackground sends the note id with the stored user key
 * and parses the JSON reply, and onPreExecute tells an active listener that the work has started.
 * onPostExecute broadcasts the like locally on success and then reports to the listener. The
 * userId and SimpleNote passed in are not sent to the server; they are only carried in the
 * broadcast.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.model.SimpleNote;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogFactory;
import com.garbetix.app.volley.CodeResponse;

import java.lang.ref.WeakReference;

public class NoteLikeTask extends AsyncTask<Void, Void, CodeResponse> {
	
	private WeakReference<Context> weakCon = null;
	private TaskListener weakListener = null;
	private long noteId;
	private int userId;
	private SimpleNote travleNote;
	
	public NoteLikeTask(Context context, TaskListener listener, int userId, long noteId, SimpleNote travleNote) {
		weakCon = new WeakReference<Context>(context);
		weakListener = listener;
		this.userId = userId;
		this.noteId = noteId;
		this.travleNote = travleNote;
	}
	
	@Override
	protected CodeResponse doInBackground(Void... params) {
		try {
			Context con = weakCon.get();
			if (con == null) {
				return null;
			}
			String userkey = UserPreference.getUserKey(con);
			String json = HttpUtil.likeNote(userkey, noteId);
			return JSON.parseObject(json, CodeResponse.class);
		} catch (Exception e) {
			LogFactory.e(e);
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		TaskListener listener = weakListener;
		if (listener != null && listener.isActive()) {
			listener.onStart();
		}
	}
	
	@Override
	protected void onPostExecute(CodeResponse result) {
		super.onPostExecute(result);
		Context con = weakCon.get();
		if (con != null) {
			boolean isSuccess = false;
			Bundle bundle = new Bundle();
			// The id goes into the bundle before the outcome is known, so the listener receives it
			// on failure too.
			bundle.putLong("id", noteId);
			if (AppUtils.handleResponse(con, result)) {
				isSuccess = true;
				
				// Receivers read the note id under the action string, the note under "travel_note"
				// and the user id under "uid".
				Intent intent = new Intent("com.garbetix.app_action_note_liked");
				intent.putExtra("com.garbetix.app_action_note_liked", noteId);
				intent.putExtra("travel_note", travleNote);
				intent.putExtra("uid", userId);
				AppUtils.sendLocalBroadcast(con, intent);
			} 
			
			TaskListener listener = weakListener;
			if (listener != null && listener.isActive()) {
				listener.onResult(isSuccess, bundle);
			}
		}
	}
}
