/*
 * Loads one owner's liked-user list for NoteLikedUserLoader, trying the loader's disk cache first
 * unless useCache is false, then the server. The background phase reads or fetches the JSON. The
 * main-thread phase writes freshly fetched JSON back to disk with the loader's ten-minute expiry
 * and stores the users in the loader's memory cache, keyed by owner id. It then reports to the
 * callback. Those caches belong to the loader and are shared by every task it starts.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.model.User;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.EntryList;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.UserListResponse;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**AsyncTask*/
class NoteLikedUserLoader$UserTask extends AsyncTask<Void, Void, UserListResponse>{

	private WeakReference<Context> contextRef = null;
	
	private NoteLikedUserLoader$UserCallBack callback;
	private int ownerId;
	private int pageSize;
	/**
	 * Raw JSON from the last read, kept so deliverResult can store exactly the text the server
	 * sent.
	 */
	private String responseJson = null;
	/**
	 * Set only after a network call returns, so replies served from disk are not written back to
	 * it.
	 */
	private boolean fromNetwork = false;
	/**
	 * The loader's loadUsersNoCache passes false here, which skips the disk read and always asks
	 * the server.
	 */
	private boolean useCache = true;
	
	final NoteLikedUserLoader loader;
	
	public NoteLikedUserLoader$UserTask(NoteLikedUserLoader loader, Context context, int ownerId, int pageSize, NoteLikedUserLoader$UserCallBack callback) {
		this.loader = loader;
		this.contextRef = new WeakReference<Context>(context);
		this.ownerId = ownerId;
		this.pageSize = pageSize;
		this.callback = callback;
	}
	
	public NoteLikedUserLoader$UserTask(NoteLikedUserLoader loader, Context context, int ownerId, int pageSize, NoteLikedUserLoader$UserCallBack callback, boolean useCache){
		this.loader = loader;
		this.contextRef = new WeakReference<Context>(context);
		this.ownerId = ownerId;
		this.pageSize = pageSize;
		this.callback = callback;
		this.useCache = useCache;
	}
	
	/*check if disk cache exists for this request,
	 * if not, fetch users from api and store them to disk cache*/
	protected UserListResponse fetchUsers(Void... params){
		Context context = contextRef.get();
		if(context == null){
			return null;
		}

		NoteLikedUserLoader.callInitDiskCache(loader, context);

		if(loader.diskCache != null && useCache){
			responseJson = loader.diskCache.readCache(String.valueOf(ownerId));
			// An unreadable cached entry is logged and falls through to the network request below.
			if(!TextUtils.isEmpty(responseJson)){
				try {
					UserListResponse response  = JSON.parseObject(responseJson, UserListResponse.class);
					return response;
				} catch (Exception e) {
					LogUtil.logException(e);
				}
			}
		}

		EntryList<String, String> entries =  new EntryList<String, String>();
		entries.add("ak", UserPreference.getUserKey(context));
		// Always asks for page 0, so only the first pageSize users are requested (8 when started
		// by the loader).
		entries.add("pageIndex", String.valueOf(0));
		entries.add("pageSize", String.valueOf(this.pageSize));
		String url = String.format(APPConstant.URL_NOTE_LIKED_USERS, ownerId);
		
		try {
			responseJson = HttpUtil.postForm(url, entries);
			fromNetwork = true;
			UserListResponse response  = JSON.parseObject(responseJson, UserListResponse.class);

			return response;
		} catch (Exception e) {
			LogUtil.logException(e);
		}
		return null;
	}
	
	protected void deliverResult(UserListResponse result){
		super.onPostExecute(result);

		Context context = contextRef.get();
		// If the context was collected, the callback gets neither onSuccess nor onFailure.
		if(context == null){
			return;
		}

		//check response status
		if(AppUtils.isResponseOk(result)){

			//cache data
			if(loader.diskCache != null && fromNetwork){
				//put response json directly?
				loader.diskCache.writeCache(String.valueOf(ownerId), responseJson, loader.cacheExpiry);
			}

			ArrayList<User> users = result.getData().getUsers();

			//then put them to memory cache
			loader.cache.put(ownerId, users);

			// Runs on the main thread, since onPostExecute delegates here.
			callback.onSuccess(ownerId, users);
		}else{
			// Reached whenever isResponseOk rejects the result; nothing is cached in that case.
			callback.onFailure(ownerId);
		}
	}
	
	@Override
	protected UserListResponse doInBackground(Void... params) {
		return fetchUsers(params);
	}

	@Override
	protected void onPostExecute(UserListResponse result) {
		deliverResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
}
