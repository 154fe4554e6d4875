/*
 * Single shared loader for per-owner photo notes, layered as memory cache, then disk cache, then
 * server. loadPhotos answers at once from the LRU memory cache on a hit. Otherwise it starts a
 * NotePhotoLoader$UserPhotoTask, which reads or fills the lazily created disk cache. The task then
 * puts the notes back into this loader's memory cache.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.garbetix.app.cache.CacheManager;
import com.garbetix.app.model.NotePhoto;
import com.garbetix.app.util.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class NotePhotoLoader {

	private final int poolSize = 3;
	/**
	 * A fixed pool of three threads, so at most three loads run at once on API 11 and later.
	 */
	private Executor executor = Executors.newFixedThreadPool(poolSize);
	private final int cacheSize = 20;
	/**
	 * With LruCache's default entry counting, this keeps up to 20 owners' lists.
	 */
	LruCache<Integer, List<NotePhoto>> cache = new LruCache<Integer, List<NotePhoto>>(cacheSize);

	CacheManager diskCache = null;
	//disk cache sub domain
	private final String cacheKey = "notePhoto";
	//expiration time of disk cache 1 hour
	final long cacheExpiry = CacheManager.millisPerHour;

	private static NotePhotoLoader instance = null;

	public static NotePhotoLoader getInstance(){
		if(instance == null){
			synchronized (NotePhotoLoader.class) {
				if(instance == null){
					instance = new NotePhotoLoader();
				}
			}
		}
		return instance;
	}

	//can only be accessed inside the class
	private NotePhotoLoader(){

	}

	/**
	 * Returns true only when this call creates the cache; an existing cache and a failed creation
	 * both give false.
	 */
	final boolean initDiskCache(Context context){
		if(diskCache == null){
			try {
				diskCache = new CacheManager(context, cacheKey);
				return true;
			} catch (IOException e) {
				LogUtil.logException(e);
			}
		}
		return false;
	}

	public void loadPhotos(Context context, int ownerId, NotePhotoLoader$CallBack callback){
		//get from cache
		List<NotePhoto> cached = cache.get(ownerId);
		if(cached != null){
			// A memory hit calls back at once on the caller's thread, before loadPhotos returns.
			callback.onSuccess(ownerId, cached);
		}else{
			//disk cache will be accessed in the background
			NotePhotoLoader$UserPhotoTask task = new NotePhotoLoader$UserPhotoTask(this, context, ownerId, 4, callback);
			if(Build.VERSION.SDK_INT >= 11){
				task.executeOnExecutor(executor);
			}else{
				// Below API 11 the platform's default execute is used instead of this loader's
				// pool.
				task.execute();
			}
		}
	}

	/**
	 * Only the memory cache is emptied, so a later load can still be answered from disk within the
	 * hour.
	 */
	public void clearCache(){
		cache.evictAll();
	}

}
