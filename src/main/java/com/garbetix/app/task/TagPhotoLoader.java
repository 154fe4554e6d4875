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

/**
 * Loads note photos by tag and city; memory cache of 20 looked up by city plus tag, disk cache for ten minutes
 * keyed by city plus tag.
 */
public class TagPhotoLoader {

	private final int poolSize = 3;
	private Executor executor = Executors.newFixedThreadPool(poolSize);
	private final int cacheSize = 20;
	LruCache<String, List<NotePhoto>> cache = new LruCache<String, List<NotePhoto>>(cacheSize);

	CacheManager diskCache = null;
	//disk cache sub domain
	private final String cacheKey = "cityTagPhoto";
	//expiration time of disk cache 10 mins
	final long cacheExpiry = CacheManager.millisPerMinute * 10;

	private static TagPhotoLoader instance = null;

	public static TagPhotoLoader getInstance(){
		if(instance == null){
			synchronized (TagPhotoLoader.class) {
				if(instance == null){
					instance = new TagPhotoLoader();
				}
			}
		}
		return instance;
	}

	//can only be accessed inside the class
	private TagPhotoLoader(){

	}

	/**
	 * Returns true only on creation; callers check diskCache for null.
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

	/**
	 * The memory lookup uses the city code plus the tag, so each city gets its own photos for a tag.
	 */
	public void loadPhotos(Context context, String tag, String cityCode, TagPhotoLoader$CallBack callback){
		//get from cache
		List<NotePhoto> cached = cache.get(cityCode + tag);
		if(cached != null){
			callback.onSuccess(tag, cached);
		}else{
			//disk cache will be accessed in the background
			TagPhotoLoader$TagPhotoTask task = new TagPhotoLoader$TagPhotoTask(this, context, tag, cityCode, 4, callback);
			if(Build.VERSION.SDK_INT >= 11){
				task.executeOnExecutor(executor);
			}else{
				task.execute();
			}
		}
	}

}
