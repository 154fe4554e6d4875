/*
 * Loads the first page of one owner's photo notes for NotePhotoLoader, using the loader's disk
 * cache when an entry exists and the server otherwise. The background phase returns the parsed
 * NotePhotoResponse, or null on failure. On the main thread, an accepted response fetched from the
 * network is written to disk with the loader's one-hour expiry. The notes are put in the loader's
 * memory cache and passed to the callback.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.model.NotePhoto;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.EntryList;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.NotePhotoResponse;

import java.lang.ref.WeakReference;
import java.util.List;

/**asynctask class to load photos*/
class NotePhotoLoader$UserPhotoTask extends AsyncTask<Void, Void, NotePhotoResponse>{

	private WeakReference<Context> contextRef = null;

	private NotePhotoLoader$CallBack callback;
	private int ownerId;
	private int pageSize;
	/**
	 * Holds the raw JSON from disk or network, so deliverResult can store the server text
	 * unchanged.
	 */
	private String responseJson = null;
	/**
	 * Stays false on a disk hit, which keeps cached replies from being rewritten.
	 */
	private boolean fromNetwork = false;

	final NotePhotoLoader loader;

	public NotePhotoLoader$UserPhotoTask(NotePhotoLoader loader, Context context, int ownerId, int pageSize, NotePhotoLoader$CallBack callback) {
		this.loader = loader;
		this.contextRef = new WeakReference<Context>(context);
		this.ownerId = ownerId;
		this.pageSize = pageSize;
		this.callback = callback;
	}

	/*check if disk cache exists for this request,
	 * if not, fetch photos from api and store them to disk cache*/
	protected NotePhotoResponse fetchPhotos(Void... params){
		Context context = contextRef.get();
		if(context == null){
			return null;
		}

		// Creates the shared disk cache on first use; its return value is ignored and diskCache is
		// tested directly instead.
		loader.initDiskCache(context);

		//check disk cache first
		//userId will be unique in the sub domain
		if(loader.diskCache != null){
			responseJson = loader.diskCache.readCache(String.valueOf(ownerId));
			if(!TextUtils.isEmpty(responseJson)){
				try {
					NotePhotoResponse response  = JSON.parseObject(responseJson, NotePhotoResponse.class);
					return response;
				} catch (Exception e) {
					// A cached entry that fails to parse is logged and the network request below
					// is made instead.
					LogUtil.logException(e);
				}
			}
		}

		EntryList<String, String> entries =  new EntryList<String, String>();
		entries.add("ak", UserPreference.getUserKey(context));
		entries.add("pageIndex", String.valueOf(0));
		entries.add("pageSize", String.valueOf(this.pageSize));
		entries.add("owner_id", String.valueOf(ownerId));

		// These three fields request notes that have photos, including videos but not limited to
		// them.
		entries.add("hasPhoto", String.valueOf(true));
		entries.add("includeVideo", String.valueOf(true));
		entries.add("onlyVideo", String.valueOf(false));

		try {
			responseJson = HttpUtil.postForm(APPConstant.URL_NOTE_LIST, entries);
			fromNetwork = true;
			NotePhotoResponse response  = JSON.parseObject(responseJson, NotePhotoResponse.class);

			return response;
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return null;
	}

	protected void deliverResult(NotePhotoResponse result){
		super.onPostExecute(result);

		// A collected context ends delivery silently, with no callback of either kind.
		if(contextRef.get() == null){
			return;
		}

		//check response status
		if(AppUtils.isResponseOk(result)){

			//cache data?
			if(loader.diskCache != null && fromNetwork){
				//put response json directly
				loader.diskCache.writeCache(String.valueOf(ownerId), responseJson, loader.cacheExpiry);
			}

			List<NotePhoto> notes = result.getData().getNotes();

			//then put them to memory cache
			loader.cache.put(ownerId, notes);

			callback.onSuccess(ownerId, notes);
		}else{
			// Any result isResponseOk rejects ends here, and neither cache is touched.
			callback.onFailure(ownerId);
		}
	}

	@Override
	protected NotePhotoResponse doInBackground(Void... params) {
		return fetchPhotos(params);
	}

	@Override
	protected void onPostExecute(NotePhotoResponse result) {
		deliverResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
