/*
 * Downloads a URL into a directory the caller chooses and reports the outcome to a listener, which
 * also gets onStart before the work begins. The file is named by the MD5 of the URL, so repeated
 * requests for one URL hit the same file, and a non-empty copy is reused without a request. The
 * body goes to a ".tmp" sibling that is renamed onto the final name once fully written. The Bundle
 * carries the URL under "url" and, on success, the absolute path under "path".
 */
package com.garbetix.app.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileDownloadTask extends AsyncTask<Void, Void, String> {
	private TaskListener listener = null;
	private String url;
	private String directory;
	public FileDownloadTask(String _directory, String _url, TaskListener _listener) {
		directory = _directory;
		url = _url;
		listener = _listener;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String filePath = null;
		try {
			if(!TextUtils.isEmpty(url)) {
				String state = Environment.getExternalStorageState();
				if(state.equals(Environment.MEDIA_MOUNTED)) {
					File dir = new File(directory);
					if(!dir.exists()) {
						// mkdirs also creates any missing parents; if the directory still cannot
						// be made, opening the temp file throws and the result is null.
						dir.mkdirs();
					}
					String flag = AppUtils.md5(url);
					File targetFile = new File(dir, flag);
					// A zero-length file is treated as absent and downloaded again.
					if(targetFile.exists() && targetFile.length() > 0) {
						filePath = targetFile.getAbsolutePath();
					}else {
						File tempFile = new File(dir, flag+".tmp");
						OkHttpClient client = new OkHttpClient();
			            Request.Builder builder = new Request.Builder();
			            builder = builder.get();
			            builder = builder.url(url);
			            Response response = client.newCall(builder.build()).execute();
			            if(response.isSuccessful()) {
			            	InputStream inputStream = response.body().byteStream();
							byte[] buffer = new byte[1024];
							int len = 0;
							DataOutputStream dataOutputStream = new DataOutputStream(new FileOutputStream(tempFile));
							while((len = inputStream.read(buffer)) != -1) {
								dataOutputStream.write(buffer, 0, len);
							}
							dataOutputStream.flush();
							Util.closeQuietly(dataOutputStream);
							Util.closeQuietly(inputStream); 
							tempFile.renameTo(targetFile);
							filePath = targetFile.getAbsolutePath();
			            } else {
			            	response.body().close();
			            }
					}
				}
			}
		} catch (Exception ex) { 
			LogUtil.logException(ex);
		}
		return filePath;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// onStart runs on the UI thread before doInBackground, and only while the listener reports
		// itself active.
		if(listener != null && listener.isActive()) {
			listener.onStart();
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if(listener != null && listener.isActive()) {
			Bundle bundle = new Bundle();
			boolean success = false;
			bundle.putString("url", url);
			if(!TextUtils.isEmpty(result)) {
				bundle.putString("path", result);
				success = true;
			}
			listener.onResult(success, bundle);
		}
	}
}
