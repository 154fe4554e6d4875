/*
 * Sends an edit of a sub-note off the main thread. doInBackground compresses each picked image
 * path into bytes, sends them through HttpUtil with the text, the note id and the ids to delete,
 * and parses the JSON reply. onPostExecute then shows a toast for the outcome and, on success,
 * broadcasts the returned SubNote locally. The context is held weakly, so a finished screen only
 * causes the work and the toasts to be skipped.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.R;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.LogFactory;
import com.garbetix.app.volley.SubNoteResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class EditSubNoteTask extends AsyncTask<Void, Void, SubNoteResponse> {
	
	private WeakReference<Context> weakCon = null;
	
	private List<String> pathList;
	private List<Long> deletedIdList;
	private String content;
	private long noteId;
	
	public EditSubNoteTask(Context con, String content, long noteId, List<String> pathList, List<Long> deletedIdList){
		weakCon = new WeakReference<Context>(con);
		this.content = content;
		this.noteId = noteId;
		this.pathList = pathList;
		this.deletedIdList = deletedIdList;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected SubNoteResponse doInBackground(Void... params) {
		try {
			if (weakCon.get() != null) {
				final Context con = weakCon.get();
				String userkey = UserPreference.getUserKey(con);
				
				// 压缩后的图片数据
				List<byte[]> byteList = new ArrayList<byte[]>();
				
				if (pathList != null && !pathList.isEmpty()) {
					for (String s : pathList) {
						// Byte arrays are added in pathList order, and each image is compressed
						// with 1200 and 1200 passed to the compressor before upload.
						byte[] fileArr = BitmapUtil.compressBitmapToArr(s, 1200, 1200);
						byteList.add(fileArr);
					}
				}
				
				String json = HttpUtil.editTravelNoteByte(userkey, content, noteId, byteList, deletedIdList);
				return JSON.parseObject(json, SubNoteResponse.class);
			}
		} catch (Exception e) {
			// Compression, network and parse errors all land here. The task then yields null,
			// which onPostExecute passes to handleResponse like any other reply.
			LogFactory.e(e);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(SubNoteResponse result) {
		if (weakCon.get() != null) {
			final Context context = weakCon.get();
			if (AppUtils.handleResponse(context, result)) {
				AppUtils.showToast(context, R.string.edit_note_success);
				SubNote subNote = result.getData().getNote();
				
				// The action string is also used as the extra key, so receivers must read the
				// SubNote under that same name.
				Intent intent = new Intent("com.garbetix.app_action_note_edited");
				intent.putExtra("com.garbetix.app_action_note_edited", subNote);
				AppUtils.sendLocalBroadcast(context, intent);
			} else {
				AppUtils.showToast(context, R.string.edit_note_failed);
			}
		}
	}
	
}
