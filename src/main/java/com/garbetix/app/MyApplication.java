/*
 * Application singleton holding app-wide services: a Volley request queue created on first use,
 * the WeChat API handle, and image loading set up in onCreate. Requests default to a shared tag,
 * so releaseResources, called when the main screen exits, can cancel them all while clearing the
 * image caches.
 */
package com.garbetix.app;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.net.OkHttpStack;
import com.garbetix.app.task.NotePhotoLoader;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yixia.weibo.sdk.VCamera;
import com.yixia.weibo.sdk.util.DeviceUtils;

import java.io.File;

public class MyApplication extends Application {
	/**
	 * Assigned in onCreate; getInstance returns null before then.
	 */
	private static MyApplication instance;
	private final String volleyTag = "Volley_Tag";

	private RequestQueue requestQueue = null;

	public static String getWxAppId(){
		return "YOUR_WX_APP_ID";
	}


	public static String getWxAppSecret(){
		return "YOUR_WX_APP_SECRET";
	}


	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * A null or empty tag becomes volleyTag, so releaseResources cancels such requests; requests
	 * with their own tag are not cancelled there.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		if (TextUtils.isEmpty(tag)) {
			req.setTag(volleyTag);
		} else {
			req.setTag(tag);
		}
		getRequestQueue().add(req);
	}

	/**
	 * 取消相关tag的请求
	 */
	public void cancelRequests(Object tag) {
		// With no queue, no requests were ever added, so there is nothing to cancel.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	/**
	 * 释放资源，在整个程序退出的时候调用
	 * 不是Activity的退出而是Application的退出
	 */
	public void releaseResources() {
		cancelRequests(volleyTag);
		AsyncImage.clearMemoryCache();

		NotePhotoLoader.getInstance().clearCache();
	}

	RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			// The queue sends through OkHttpStack with the app's user agent, the same value given
			// to HttpUtil in onCreate.
			String userAgent = AppUtils.getUserAgent(getApplicationContext());
			requestQueue = Volley.newRequestQueue(this, new OkHttpStack(userAgent));
		}

		return requestQueue;
	}
	
	private IWXAPI wxApi = null;
	
	public IWXAPI getWxApi() {
		return wxApi;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		AsyncImage.initImageLoader(getApplicationContext());
		
		instance = this;
		
		// The WeChat API is created and registered with the app id here; getWxApi returns null
		// until this runs.
		wxApi = WXAPIFactory.createWXAPI(this, getWxAppId());
		wxApi.registerApp(getWxAppId());
		
		HttpUtil.setUserAgent(AppUtils.getUserAgent(getApplicationContext()));
		
		//取SD卡路径
		File sdDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		if(DeviceUtils.d()){
			if (sdDir.exists()) {
				VCamera.a(sdDir + "/Garbetix/");
			}else {
				// DCIM folder missing: use the external card path instead
				String path = sdDir.getPath().replace("/sdcard/", "/sdcard-ext/") + "/Garbetix/";
				VCamera.a(path);
			}
		}else {
			VCamera.a(sdDir + "/Garbetix/");
		}
		
		VCamera.a(false);
		VCamera.a(this);
	}
}
