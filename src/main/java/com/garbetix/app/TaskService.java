/*
 * Each saveDraft call through the bound ITaskService interface starts the service, counts one more
 * running task and launches a PublishDraftTask. That task uploads and publishes on a background
 * thread. Back on the main thread it deletes the draft and broadcasts, or posts the draft
 * notification, and then calls onTaskEnd. runningTasks is the state the binder and the tasks
 * share, and the service stops when it drops to zero.
 */
package com.garbetix.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.db.model.VideoDraft;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.AudioResponse;
import com.garbetix.app.volley.ExpandMediaResponse;

/**
 * 后台任务服务: publishes saved video drafts. The video file is uploaded first, then the post is
 * published with the stored file as its video. On success the draft is deleted; on failure it
 * stays, and a notification reopens it in PublishVideoAct.
 */
public class TaskService extends Service {

	/**
	 * Uploads still running; the service stops itself when the last one ends.
	 */
	private int runningTasks = 0;

	private final ITaskService.Stub binder = new ITaskService.Stub() {
		@Override
		public void saveDraft(VideoDraft draft) {
			// A null draft is ignored: it neither starts the service nor counts as a task.
			if (draft != null) {
				// Started as well as bound, so the upload outlives the screen that asked for it.
				startService(new Intent(TaskService.this, TaskService.class));
				runningTasks++;
				new PublishDraftTask(draft).execute();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Must run once per started task. For example, two saves give a count of 2; the first end
	 * leaves 1, and the second reaches 0 and stops the service.
	 */
	final void onTaskEnd() {
		runningTasks--;
		if (runningTasks <= 0) {
			stopSelf();
		}
	}

	class PublishDraftTask extends AsyncTask<Void, Void, ExpandMediaResponse> {
		private final VideoDraft draft;

		PublishDraftTask(VideoDraft draft) {
			this.draft = draft;
		}

		@Override
		protected ExpandMediaResponse doInBackground(Void... params) {
			// Stays null when the upload reply is not ok or when any step throws.
			ExpandMediaResponse response = null;
			try {
				String ak = UserPreference.getUserKey(getApplicationContext());
				// URL_UPLOAD_FILE answers with the stored file's URL, which the post then names
				// as its video.
				AudioResponse upload = JSON.parseObject(HttpUtil.uploadFile(ak, draft.getPath()), AudioResponse.class);
				if (AppUtils.isResponseOk(upload)) {
					String videoKey = upload.getData().getAudio().getAudio();
					response = JSON.parseObject(HttpUtil.postVideoDraft(ak, draft, videoKey), ExpandMediaResponse.class);
				}
			} catch (Exception e) {
				LogUtil.logException(e);
			}
			return response;
		}

		@Override
		protected void onPostExecute(ExpandMediaResponse response) {
			Context context = getApplicationContext();
			if (AppUtils.isResponseOk(response)) {
				DBManager.getInstance(context).deleteVideoDraft(draft.getId());
				// The broadcast carries draft.getMyId() under the user_id key.
				Intent intent = new Intent("com.garbetix.app_action_publish_expand_photo_success");
				intent.putExtra("user_id", draft.getMyId());
				AppUtils.sendLocalBroadcast(context, intent);
				AppUtils.showExpandMediaNotification(context, response);
			} else {
				AppUtils.showVideoDraftNotification(context, draft);
			}
			// Reached on both branches, so every task lowers the count exactly once.
			onTaskEnd();
		}
	}
}
