/*
 * Downloads a URL with GET and saves the raw response bytes to a new file, then hands that File to
 * the listener. On Volley's worker thread, parseNetworkResponse picks APPConstant.DIR_APP_TEMP
 * while external storage is mounted and the context's cache directory otherwise. It names the file
 * after the current time in milliseconds, for example 1234567890123, and copies response.data into
 * it. If the weakly held context is gone, nothing is written and null is returned.
 */
package com.garbetix.app.volley;

import android.content.Context;
import android.os.Environment;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class FileRequest extends Request<File> {

    private final Response.Listener<File> mListener;

    /**
     * Weak, so a pending download does not keep the context alive.
     */
    private WeakReference<Context> weakContext;

    public FileRequest(Context context, String url, Response.Listener<File> listener,
            Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        weakContext = new WeakReference<Context>(context);
        mListener = listener;
    }

    @Override
    protected Response<File> parseNetworkResponse(NetworkResponse response) {
        try {
        	if(weakContext != null){
        		Context context = weakContext.get();
        		if(context != null){
        			File cacheDir;
        			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        				cacheDir = new File(APPConstant.DIR_APP_TEMP);
        			}else{
        				cacheDir = context.getCacheDir();
        			}
        			if(!cacheDir.exists()){
        				cacheDir.mkdirs();
        			}
        			String fileName = String.valueOf(System.currentTimeMillis());
        			File cacheFile = new File(cacheDir, fileName);
        			FileOutputStream fouts = new FileOutputStream(cacheFile);
        			ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
        			int leng;
        			byte[] buffer = new byte[1024];
        			// Copies in 1024-byte chunks; a 2500-byte body takes reads of 1024, 1024 and
        			// 452 bytes.
        			while((leng = bais.read(buffer)) != -1){
        				fouts.write(buffer, 0, leng);
        			}
        			fouts.flush();
        			fouts.close();
        			bais.close();
        			
        			return Response.success(cacheFile, HttpHeaderParser.parseCacheHeaders(response));
        		}
        	}
        } catch (Exception e) {
            // Any failure, such as an unwritable directory, is logged and reported as a
            // ParseError.
            LogFactory.e(e);
            return Response.error(new ParseError(e));
        }
        return null;
    }

    @Override
    protected void deliverResponse(File response) {
        mListener.onResponse(response);
    }
}
