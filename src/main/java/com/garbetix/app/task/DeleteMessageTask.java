/*
 * Deletes every message of one chat session: first the files attached to the messages, then their
 * database rows, and then it tells the listener, with the session in the Bundle under "session".
 * doInBackground pages through the session's messages starting from the current time and calls
 * deleteMessageFile for each one. It removes the rows with deleteChatMsgs only when a query
 * returns no messages.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.SessionMsg;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class DeleteMessageTask extends AsyncTask<Void, Void, Void> {
	private WeakReference<Context> contextRef = null;
	private SessionMsg session = null;
	private TaskListener listener = null;
	
	public DeleteMessageTask(Context context, SessionMsg result, TaskListener l) {
		contextRef = new WeakReference<Context>(context);
		session = result;
		listener = l;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		long time = System.currentTimeMillis();
		int type = session.getType();
		// Any type other than 1 or 2 leaves the id at 0.
		int sessionId = 0;
		// type 2: group room session, type 1: single user chat
		if(type == 2) {
			sessionId = session.getGroup().getRoomId();
		}else if(type == 1) {
			sessionId = session.getUser().getId();
		}
		boolean canDelete = true;
		while(canDelete) {
			if(contextRef.get() != null) {
				Context context = contextRef.get();
				int userId = UserPreference.getUserId(context);
				List<ChatMsg> msgList = DBManager.getInstance(context).getChatMsgsDesc(userId, sessionId, type, time, 30);
				if(msgList != null && msgList.size() > 0) {
					for(ChatMsg msg : msgList) {
						AppUtils.deleteMessageFile(msg);
						// The time of the page's last message becomes the time argument of the
						// next getChatMsgsDesc call, so each call continues from where the
						// previous page ended.
						time = msg.getTime();
					}
				}else {
					canDelete = false;
				}
			}else {
				canDelete = false;
			}
		}
		// The rows go only after the file loop, so each message is still in the database while its
		// file is handled. If the context has been collected the row deletion is skipped, though
		// onPostExecute still reports success.
		if(contextRef.get() != null) {
			Context context = contextRef.get();
			int userId = UserPreference.getUserId(context);
			DBManager.getInstance(context).deleteChatMsgs(userId, type, sessionId);
		}
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if(listener != null && listener.isActive()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("session", session);
			listener.onResult(true, bundle);
		}
	}
}
