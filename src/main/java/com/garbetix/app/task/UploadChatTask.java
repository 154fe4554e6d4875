/*
 * Uploads the media of one chat message and reports the outcome by local broadcast. Content type 3
 * uploads the file at the message path. Type 2 decodes the image resized to 1080 by 1080 and
 * uploads its bytes at quality 75. Any other type sends nothing. On success the message gets the
 * returned audio URL or Photo and a success broadcast is sent. When the response is rejected, a
 * failure broadcast is sent and the stored message's status is set to 3.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.Photo;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.AudioResponse;
import com.garbetix.app.volley.BasicResponse;
import com.garbetix.app.volley.PhotoResponse;

import java.lang.ref.WeakReference;

@SuppressWarnings("rawtypes")
public class UploadChatTask extends AsyncTask<Void, Void, BasicResponse<?>> {

	private WeakReference<Context> contextRef = null;
	private ChatMsg message = null;

	public UploadChatTask(Context context, ChatMsg message) {
		this.contextRef = new WeakReference<Context>(context);
		this.message = message;
	}

	@SuppressWarnings("unchecked")
	protected BasicResponse<?> uploadChat(Void... unused) {
		BasicResponse<?> response = null;
		// The context check sits inside the try with the upload, so any exception here is logged
		// and response stays null.
		try {
			Context context = contextRef.get();
			if (context == null) {
				return null;
			}
			String ak = UserPreference.getUserKey(context);
			// Types other than 2 and 3 fall through both branches and return null.
			int contentType = message.getContentType();

			// 语音
			if (contentType == 3) {
				String fetchContent = HttpUtil.uploadFile(ak, message.getPath());
				response = JSON.parseObject(fetchContent, AudioResponse.class);
			}
			// 图片
			else if (contentType == 2) {
				Bitmap bitmap = AsyncImage.getFileBitmapResized(message.getPath(), 1080, 1080);
				byte[] data = BitmapUtil.bitmapToBytes(bitmap, 75);
				String fetchContent = HttpUtil.uploadBytes(ak, data);
				response = JSON.parseObject(fetchContent, PhotoResponse.class);
			}

		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return response;
	}

	@SuppressWarnings("unchecked")
	protected void deliverResult(BasicResponse<?> response) {
		super.onPostExecute(response);
		Context context = contextRef.get();
		if (context == null) {
			return;
		}
		boolean isResultOk = false;
		// The application context is used for response handling and broadcasts, not the weakly
		// held one directly.
		if (AppUtils.handleResponse(context.getApplicationContext(), response)) {

			int contentType = message.getContentType();
			// 语音
			if (contentType == 3) {
				// The cast matches the class parsed for type 3 in uploadChat; it relies on the
				// content type being unchanged between the two calls.
				String url = ((AudioResponse) response).getData().getAudio().getAudio();
				// An empty audio URL or a null photo sends no broadcast at all, neither success
				// nor failure, and leaves the stored status unchanged.
				if (!TextUtils.isEmpty(url)) {
					isResultOk = true;
					message.setAudioUrl(url);
				}

			}
			// 图片
			else if (contentType == 2) {
				Photo photo = ((PhotoResponse) response).getData().getPhoto();
				if (photo != null) {
					isResultOk = true;
					message.setPhoto(photo);
				}

			}
			if (isResultOk) {
				//发送成功之后发送广播
				Intent intent = new Intent("com.garbetix.app_action_upload_chat_success");
				intent.putExtra("com.garbetix.app_action_upload_chat_success", message);
				AppUtils.sendLocalBroadcast(context.getApplicationContext(), intent);
			}
		}
		else {
			//发送失败广播
			Intent intent = new Intent("com.garbetix.app_action_send_msg_failed");
			intent.putExtra("com.garbetix.app_action_send_msg_failed", message);
			AppUtils.sendLocalBroadcast(context.getApplicationContext(), intent);

			//本地修改状态
			Integer user_m = UserPreference.getUserId(context);
			long time = message.getTime();
			// The stored row is found by user id and message time, so the time acts as the
			// message's key.
			DBManager.getInstance(context).updateChatMsgStatus(user_m, time, 3);

		}
	}

	@Override
	protected BasicResponse<?> doInBackground(Void... params) {
		return uploadChat(params);
	}

	@Override
	protected void onPostExecute(BasicResponse<?> response) {
		deliverResult(response);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
