package com.garbetix.app.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches network images with OkHttp, as the rest of the app's traffic goes.
 */
public class OkImageDownloader extends BaseImageDownloader {

	private static final OkHttpClient client = new OkHttpClient();

	public OkImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		Request request = new Request.Builder().url(imageUri).build();
		Response response = client.newCall(request).execute();
		if (!response.isSuccessful()) {
			response.body().close();
			throw new IOException("Image request failed: " + response.code());
		}
		return response.body().byteStream();
	}
}
