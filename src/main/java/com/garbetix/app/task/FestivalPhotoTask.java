/*
 * Downloads a festival photo into the app directory and saves its absolute path with
 * FestivalPhotoPreference. The file is named by the MD5 of the URL, so the same URL maps to the
 * same file, and a non-empty file already there is reused without a request. New downloads are
 * written to a ".tmp" sibling and renamed onto the final name once complete. An empty URL,
 * unmounted external storage, an unsuccessful response or an exception leave the result null, and
 * nothing is saved.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.garbetix.app.preference.FestivalPhotoPreference;
import com.garbetix.app.util.APPConstant;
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
import java.lang.ref.WeakReference;

public class FestivalPhotoTask extends AsyncTask<Void, Void, String> {
	private WeakReference<Context> contextRef;
	private String url;
	
	public FestivalPhotoTask(Context context, String _url) {
		contextRef = new WeakReference<Context>(context);
		url = _url;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String filePath = null;
		try {
			if(!TextUtils.isEmpty(url)) {
				String state = Environment.getExternalStorageState();
				if(state.equals(Environment.MEDIA_MOUNTED)) {
					File dir = new File(APPConstant.APP_DIRECTORY);
					if(!dir.exists()) {
						dir.mkdirs();
					}
					String flag = AppUtils.md5(url);
					File targetFile = new File(dir, flag);
					// A zero-length file counts as missing and is fetched again.
					if(targetFile.exists() && targetFile.length() > 0) {
						filePath = targetFile.getAbsolutePath();
					}else {
						File tempFile = new File(dir, flag+".tmp");
						OkHttpClient client = new OkHttpClient();
			            Request.Builder builder = new Request.Builder();
			            builder = builder.get();
			            builder = builder.url(url);
			            // The call runs synchronously on the background thread through a new
			            // OkHttpClient.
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
			            	// An unsuccessful response only has its body closed, and filePath
			            	// stays null.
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
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		// The preference is written on the UI thread, and only when a path came back and the
		// context is still alive.
		if(!TextUtils.isEmpty(result) && contextRef != null) {
			Context context = contextRef.get();
			if(context != null) {
				FestivalPhotoPreference.savePhotoPath(context, result);
			}
		}
	}
}
