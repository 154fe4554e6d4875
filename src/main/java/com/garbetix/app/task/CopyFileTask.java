/*
 * Copies a local file into a target directory under a ".jpg" name in the background and reports
 * the copy's absolute path to a listener in a Bundle under "path". A copy that already exists is
 * reused without being rewritten. Empty arguments, a missing source or any exception give a null
 * path and success false.
 */
package com.garbetix.app.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbetix.app.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class CopyFileTask extends AsyncTask<Void, Void, String> {
	private String sourcePath;
	private String targetDir;
	private TaskListener listener = null;
	
	public CopyFileTask(String _sourcePath, String _targetDir, TaskListener _listener) {
		sourcePath = _sourcePath;
		targetDir = _targetDir;
		listener = _listener;
	}
	
	@Override
	protected String doInBackground(Void... params) {
		String filePath = null;
		try {
			if(!TextUtils.isEmpty(sourcePath) && !TextUtils.isEmpty(targetDir)) {
				File sourceFile = new File(sourcePath);
				if(sourceFile.exists()) {
					// The name is the last segment, taken with its leading separator, plus ".jpg":
					// "/sdcard/a/img01" gives "/img01.jpg", which File(dir, name) places inside
					// dir. A path with no separator makes substring(-1) throw, which ends in a
					// null result.
					int pos = sourcePath.lastIndexOf(File.separator);
					String sub = sourcePath.substring(pos);
					String fileName = sub+".jpg";
					File dir = new File(targetDir);
					if(!dir.exists()) {
						dir.mkdirs();
					}
					File targetFile = new File(dir, fileName);
					if(!targetFile.exists()) {
						FileInputStream fis = new FileInputStream(sourceFile);//读取原文件
						FileOutputStream fos = new FileOutputStream(targetFile);
						int len;
						byte[] buffer = new byte[1024];
						while((len = fis.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
						fos.close();
						fis.close();
						filePath = targetFile.getAbsolutePath();
					}else {
						filePath = targetFile.getAbsolutePath();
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
		if(listener != null && listener.isActive()) {
			Bundle bundle = new Bundle();
			boolean success = false;
			if(!TextUtils.isEmpty(result)) {
				bundle.putString("path", result);
				success = true;
			}
			listener.onResult(success, bundle);
		}
	}
}
