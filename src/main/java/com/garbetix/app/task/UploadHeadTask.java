/*
 * Compresses a chosen image, uploads it as the user's avatar, then stores and announces the new
 * photo. doInBackground turns the path into a byte array bounded to 200 by 200, sends it with the
 * user key through HttpUtil.uploadHead and parses an AvatarRespone. onPostExecute acts only if the
 * Context and an active listener remain: it writes the photo to the user table, broadcasts the
 * change, shows a toast and passes the photo to the listener under the key "photo".
 */
package com.garbetix.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.R;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.Photo;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.LogFactory;
import com.garbetix.app.volley.AvatarRespone;

import java.lang.ref.WeakReference;

/**
 * 上传头像的异步任务
 * 
 */
public class UploadHeadTask extends AsyncTask<Void, Void, AvatarRespone> {

	/**
	 * Weak so the upload does not hold the caller's Context; once it is collected, no database
	 * update or callback happens even if the upload succeeded.
	 */
	private WeakReference<Context> weakCon = new WeakReference<Context>(null);
	private TaskListener weakListener = null;

	private String path;

	public UploadHeadTask(Context context, String path, TaskListener listener) {
		weakCon = new WeakReference<Context>(context);
		this.path = path;
		weakListener = listener;
	}

	@Override
	protected AvatarRespone doInBackground(Void... params) {
		// An empty path returns null without uploading; onPostExecute then still calls onResult
		// with false when the listener is alive.
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		if (weakCon.get() != null) {
			Context con = weakCon.get();
			String userkey = UserPreference.getUserKey(con);
			try {
				byte[] byteArr = BitmapUtil.compressBitmapToArr(path,
						200, 200);
				String json = HttpUtil.uploadHead(userkey, byteArr);
				return JSON.parseObject(json, AvatarRespone.class);
			} catch (Exception e) {
				LogFactory.e(e);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(AvatarRespone result) {
		super.onPostExecute(result);

		if (weakCon.get() != null) {
			Context context = weakCon.get();
			TaskListener listener = weakListener;
			if (listener != null && listener.isActive()) {
				boolean isSuccess = false;
				// The Bundle is created even on failure, so the listener gets a non-null Bundle
				// that stays empty unless the upload succeeded.
				Bundle bundle = new Bundle();

				// The database, the broadcast and the toast all update before the listener hears
				// of success, so its onResult sees the new avatar already stored.
				if (AppUtils.handleResponse(context, result)) {
					Photo photo = result.getData().getAvatar();
					int myId = UserPreference.getUserId(context);
					// 更新数据库中的user表
					DBManager.getInstance(context).updateUserHead(myId, photo);

					// 发送头像更新广播
					AppUtils.avatarBroadcast(context);
					AppUtils.showToast(context, R.string.head_photo_updated);

					bundle.putSerializable("photo", photo);
					isSuccess = true;
				}
				listener.onResult(isSuccess, bundle);
			}
		}
	}
}
