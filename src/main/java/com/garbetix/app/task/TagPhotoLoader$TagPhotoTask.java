/*
 * Loads the first page of photo notes for one tag in one city for TagPhotoLoader. The disk cache
 * is checked first and the server second. Both the disk entry and the memory entry use the city
 * and tag joined into one string. After an accepted response, JSON fetched from the network is
 * written to disk with the loader's ten-minute expiry. The notes go into the loader's memory cache
 * and then to the callback.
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
class TagPhotoLoader$TagPhotoTask extends AsyncTask<Void, Void, NotePhotoResponse>{

	private WeakReference<Context> contextRef = null;

	private TagPhotoLoader$CallBack callback;
	private String tag;
	private String city;
	private int pageSize;
	private String responseJson = null;
	private boolean fromNetwork = false;

	final TagPhotoLoader loader;
	/**
	 * Assigned only when a disk cache exists, which is also the only case in which deliverResult
	 * writes under it.
	 */
	private String cacheKey = null;

	public TagPhotoLoader$TagPhotoTask(TagPhotoLoader loader, Context context, String tag, String city, int pageSize, TagPhotoLoader$CallBack callback) {
		this.loader = loader;
		this.contextRef = new WeakReference<Context>(context);
		this.tag = tag;
		this.city = city;
		this.pageSize = pageSize;
		this.callback = callback;
	}

	protected NotePhotoResponse fetchPhotos(Void... params){
		Context context = contextRef.get();
		if(context == null){
			return null;
		}

		loader.initDiskCache(context);

		//check disk cache first
		if(loader.diskCache != null){
			// Example: city "bj" and tag "food" give "bjfood"; a null city becomes "null" through
			// string concatenation.
			cacheKey = city + tag;
			responseJson = loader.diskCache.readCache(cacheKey);
			if(!TextUtils.isEmpty(responseJson)){
				try {
					NotePhotoResponse response  = JSON.parseObject(responseJson, NotePhotoResponse.class);
					return response;
				} catch (Exception e) {
					// A corrupt cached entry is logged and the request below is sent instead.
					LogUtil.logException(e);
				}
			}
		}

		EntryList<String, String> entries =  new EntryList<String, String>();
		entries.add("ak", UserPreference.getUserKey(context));
		entries.add("pageIndex", String.valueOf(0));
		entries.add("pageSize", String.valueOf(this.pageSize));
		// Sends the tag and city as filters, plus the video flags; unlike the owner photo request,
		// there is no hasPhoto field.
		entries.add("tags", tag);
		entries.add("city", city);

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

		// A collected context stops delivery, and the callback is never called.
		if(contextRef.get() == null){
			return;
		}

		//check response status
		if(AppUtils.isResponseOk(result)){

			//cache data
			if(loader.diskCache != null && fromNetwork){
				//put response json directly
				loader.diskCache.writeCache(cacheKey, responseJson, loader.cacheExpiry);
			}

			List<NotePhoto> notes = result.getData().getNotes();

			//then put them to memory cache
			loader.cache.put(city + tag, notes);

			// Only the tag is reported, so listeners cannot tell loads of one tag in different
			// cities apart by this argument.
			callback.onSuccess(tag, notes);
		}else{
			callback.onFailure(tag);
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
