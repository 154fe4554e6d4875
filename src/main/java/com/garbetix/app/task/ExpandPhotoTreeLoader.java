/*
 * Builds the photo tree for an ExpandMedia off the UI thread and keeps it per media id in a
 * process-wide singleton. When the id is cached, loadTree answers synchronously on the calling
 * thread. Otherwise a Task runs buildPhotoTree on a three-thread pool and, back on the UI thread,
 * stores the result before it invokes the callback. Two misses for the same id before either
 * finishes build the tree twice.
 */
package com.garbetix.app.task;

import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;

import com.garbetix.app.adapter.ExpandMediaListAdapter;
import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.widget.NestedViewSwitcher.TreeNode;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * @fileName :ExpandPhotoTreeLoader.java
 * @description : load expand photo tree asynchronous
 */
public class ExpandPhotoTreeLoader {

	private final int threadCount = 3;
	private final int cacheSize = 30;
	
	private Executor executor;

	//Cache for expand photo tree
	LruCache<Integer, List<TreeNode<NestedPhoto>>> cache;
	
	private static volatile ExpandPhotoTreeLoader instance = null;
	
	private ExpandPhotoTreeLoader() {
		// With no sizeOf override each entry counts as one, so the cache holds the trees of up to
		// 30 media.
		cache = new LruCache<Integer, List<TreeNode<NestedPhoto>>>(cacheSize);
		executor = Executors.newFixedThreadPool(threadCount);
	}
	
	public static ExpandPhotoTreeLoader getInstance() {
		// Double-checked locking: the volatile field makes the fully built instance visible to
		// other threads.
		if(instance == null) {
			synchronized(ExpandPhotoTreeLoader.class) {
				if(instance == null) {
					instance = new ExpandPhotoTreeLoader();
				}
			}
		}
		return instance;
	}
	
	public void loadTree(ExpandMedia media, TreeNodeCallBack callBack) {
		List<TreeNode<NestedPhoto>> treeNodes = cache.get(media.getId());
		if(treeNodes != null) {
			callBack.onTreeLoaded(media, treeNodes);
		}else {
			Task task = new Task(media, callBack);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(executor);
			}else {
				task.execute();
			}
		}
	}
	
	class Task extends AsyncTask<Void, Void, List<TreeNode<NestedPhoto>>> {
		private ExpandMedia media;
		private TreeNodeCallBack callback;
		
		public Task(ExpandMedia _media, TreeNodeCallBack _callback) {
			media = _media;
			callback = _callback;
		}
		
		@Override
		protected List<TreeNode<NestedPhoto>> doInBackground(Void... params) {
			return ExpandMediaListAdapter.buildPhotoTree(media);
		}
		
		@Override
		protected void onPostExecute(List<TreeNode<NestedPhoto>> result) {
			cache.put(media.getId(), result);
			callback.onTreeLoaded(media, result);
		}
	}
	
	public interface TreeNodeCallBack {
		public void onTreeLoaded(ExpandMedia media, List<TreeNode<NestedPhoto>> treeNodes);
	}
}
