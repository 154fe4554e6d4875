/*
 * Builds signed GET requests for two endpoints of a business-search service and parses the JSON
 * replies with fastjson into model objects. requestApi and requestReviewApi both go through
 * request, which returns the body or null. So either caller yields null on any failure.
 */
package com.garbetix.app.dianping;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.model.BusinessCommentData;
import com.garbetix.app.model.Businesses;
import com.garbetix.app.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Client of the business-search open API: each call is a signed GET (sign = upper-case SHA-1 of
 * app key, the sorted name/value pairs and the secret). Called off the main thread; returns null
 * when the call fails.
 */
public class ApiTool {

	static final String API_URL = "https://api.dianping.example/v1/";
	static final String APP_KEY = "YOUR_DP_APP_KEY";
	static final String APP_SECRET = "YOUR_DP_APP_SECRET";

	public static Businesses requestApi(Map<String, String> params) {
		String json = request(API_URL + "business/find_businesses", params);
		return json == null ? null : JSON.parseObject(json, Businesses.class);
	}

	public static BusinessCommentData requestReviewApi(int businessId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("business_id", String.valueOf(businessId));
		params.put("format", "json");
		String json = request(API_URL + "review/get_recent_reviews", params);
		return json == null ? null : JSON.parseObject(json, BusinessCommentData.class);
	}

	static String request(String url, Map<String, String> params) {
		try {
			// The sign needs the pairs in key order, and a TreeMap sorts them. For example,
			// {format=json, business_id=7} gives the sign source
			// APP_KEY+"business_id7formatjson"+APP_SECRET. Values are raw in the sign source but
			// URL-encoded in the query.
			Map<String, String> sorted = new TreeMap<String, String>(params);
			StringBuilder signSource = new StringBuilder(APP_KEY);
			StringBuilder query = new StringBuilder("appkey=").append(APP_KEY);
			for (Map.Entry<String, String> entry : sorted.entrySet()) {
				signSource.append(entry.getKey()).append(entry.getValue());
				query.append('&').append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
			signSource.append(APP_SECRET);
			StringBuilder sign = new StringBuilder();
			// Each digest byte becomes two upper-case hex digits, so the 20-byte SHA-1 yields a
			// 40-character sign.
			for (byte b : MessageDigest.getInstance("SHA-1").digest(signSource.toString().getBytes("UTF-8"))) {
				sign.append(String.format("%02X", b));
			}
			query.append("&sign=").append(sign);
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + query).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				// Any status other than 200 yields null without reading the body. The finally
				// block still disconnects.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// Encoding, digest, URL and I/O errors all end here: each is logged, then the caller
			// gets null.
			LogUtil.logException(e);
			return null;
		}
	}
}
