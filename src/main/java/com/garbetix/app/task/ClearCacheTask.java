/*
 * Empties the app's caches in the background: the image loader's disk cache, the internal cache
 * and files directories, and, only while external storage is mounted, the external cache directory
 * and the app directory. Afterwards the listener receives onResult(true, null), with the flag set
 * whatever the deletions did.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class ClearCacheTask extends AsyncTask<Void, Void, Void> {
	private WeakReference<Context> contextRef = null;
	private TaskListener listener = null;
	public ClearCacheTask(Context _context, TaskListener _listener) {
		contextRef = new WeakReference<Context>(_context);
		listener = _listener;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		if(contextRef.get() != null) {
			Context context = contextRef.get();
			ImageLoader.getInstance().clearDiskCache();
			AppUtils.clearDirectory(context.getCacheDir());
			AppUtils.clearDirectory(context.getFilesDir());
			String state = Environment.getExternalStorageState();
			if(state.equals(Environment.MEDIA_MOUNTED)) {
				AppUtils.clearDirectory(context.getExternalCacheDir());
				AppUtils.clearDirectory(new File(APPConstant.APP_DIRECTORY));
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Context context = contextRef.get();
		// Once the context has been collected there is no callback, even though the clearing may
		// have finished.
		if(context == null) {
			return;
		}
		if(listener != null && listener.isActive()) {
			listener.onResult(true, null);
		}
	}
}
