package com.garbetix.app.task;

import android.content.Context;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.garbetix.app.cache.CacheManager;
import com.garbetix.app.model.User;
import com.garbetix.app.util.LogUtil;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Process-wide loader for note-liked users, with a 30-entry memory cache keyed by owner id, a disk
 * cache with a ten-minute expiry, and a pool of three worker threads.
 */
public class NoteLikedUserLoader {
	
	private final int cacheSize = 30;
	LruCache<Integer, List<User>> cache = new LruCache<Integer, List<User>>(cacheSize);
	
	CacheManager diskCache = null;
	//disk cache sub domain
	private final String cacheKey = "noteLikedUser";
	//expiration time of disk cache 10 minute
	final long cacheExpiry = CacheManager.millisPerMinute * 10;
	
	//3 threads in execution pool
	private final int poolSize = 3;
	private Executor executor = Executors.newFixedThreadPool(poolSize);
	
	//can only be accessed inside the class
	private NoteLikedUserLoader(){
		
	}
	
	/**
	 * volatile makes the double-checked lock publish a fully built instance to other threads.
	 */
	private static volatile NoteLikedUserLoader instance = null;
	
	public static NoteLikedUserLoader getInstance(){
		if(instance == null){
			synchronized (NoteLikedUserLoader.class) {
				if(instance == null){
					instance = new NoteLikedUserLoader();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns true when the disk cache exists, including when it was made earlier; on IOException
	 * diskCache stays null and later calls try again.
	 */
	private boolean initDiskCache(Context context){
		boolean result = true;
		if(diskCache == null){
			try {
				diskCache = new CacheManager(context, cacheKey);
			} catch (IOException e) {
				LogUtil.logException(e);
				result = false;
			}
		}
		return result;
	}

	//lets the task class run the private disk cache setup
	static boolean callInitDiskCache(NoteLikedUserLoader loader, Context context){
		return loader.initDiskCache(context);
	}
	
	public List<User> getCachedUsers(int ownerId){
		return cache.get(ownerId);
	}
	
	/**
	 * Clears both the memory entry and the disk entry so the next loadUsers goes to the network.
	 */
	public void clearCache(Context context, int ownerId){
		cache.remove(ownerId);
		initDiskCache(context);
		if(diskCache != null){
			diskCache.removeCache(String.valueOf(ownerId));
		}
	}
	
	/**
	 * A memory hit calls back at once on the caller's thread; on a miss the task reads disk and
	 * network off the main thread, and the callback runs on the main thread.
	 */
	public void loadUsers(Context context, int ownerId, NoteLikedUserLoader$UserCallBack callback){
		//get from cache
		List<User> cached = cache.get(ownerId);
		if(cached != null){
			callback.onSuccess(ownerId, cached);
		}else{
			//disk cache will be accessed in the background
			NoteLikedUserLoader$UserTask task = new NoteLikedUserLoader$UserTask(this, context, ownerId, 8, callback);
			// executeOnExecutor exists from API 11; the fixed pool lets up to three loads run at
			// once.
			if(Build.VERSION.SDK_INT >= 11){
				task.executeOnExecutor(executor);
			}else{
				task.execute();
			}
		}
	}
	
	/**
	 * load users from network no matter if cached
	 */
	public void loadUsersNoCache(Context context, int ownerId, NoteLikedUserLoader$UserCallBack callback){
		//disk cache will be accessed in the background
		NoteLikedUserLoader$UserTask task = new NoteLikedUserLoader$UserTask(this, context, ownerId, 8, callback, false);
		if(Build.VERSION.SDK_INT >= 11){
			task.executeOnExecutor(executor);
		}else{
			task.execute();
		}
	}
	
}
