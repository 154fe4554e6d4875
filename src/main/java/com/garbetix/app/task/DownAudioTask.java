/*
 * Downloads an audio file from a URL into the local path that PathGenerateUtil derives from it,
 * reusing that file if it already exists, and reports the result to a listener. The body is
 * streamed into a ".temp" sibling and renamed onto the final path only after it has been fully
 * written, so a partial download stays under the temp name. The listener always gets the URL under
 * "url" and, on success, the absolute path under "path".
 */
package com.garbetix.app.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.garbetix.app.util.LogUtil;
import com.garbetix.app.util.PathGenerateUtil;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DownAudioTask extends AsyncTask<Void, Void, String> {
	private String url;
	private TaskListener listener = null;
	
	public DownAudioTask(String _url, TaskListener _listener) {
		url = _url;
		listener = _listener;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String filePath = null;
		try {
			String state = Environment.getExternalStorageState();
			// Without mounted external storage nothing is attempted and the result is null.
			if(state.equals(Environment.MEDIA_MOUNTED)) {
				String localPath = PathGenerateUtil.generateLocalPath(url);
				File localFile = new File(localPath);
				if(localFile.exists()) {
					filePath = localFile.getAbsolutePath();
				}else {
					String absolutePath = localFile.getAbsolutePath();
					File tempFile = new File(absolutePath+".temp");
					OkHttpClient client = new OkHttpClient();
		            Request.Builder builder = new Request.Builder();
		            builder = builder.get();
		            builder = builder.url(url);
		            Request request = builder.build();
		            Response response = client.newCall(request).execute();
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
						tempFile.renameTo(localFile);
		            } else {
		            	response.body().close();
		            }
		            // The path is reported only if the file exists after the rename, so a failed
		            // rename and an unsuccessful response both end in null.
		            if(localFile.exists()) {
	            		filePath = localFile.getAbsolutePath();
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
		if(listener != null && listener.isActive()) {
			Bundle bundle = new Bundle();
			boolean success = false;
			// The URL goes into every result, so a listener shared by several downloads can tell
			// which one finished.
			bundle.putString("url", url);
			if(!TextUtils.isEmpty(result)) {
				bundle.putString("path", result);
				success = true;
			}
			listener.onResult(success, bundle);
		}
	}
}
