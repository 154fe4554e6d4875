/*
 * Sends the app's HTTP requests through one shared OkHttpClient and returns each response body as
 * a string. Most public methods add an ak parameter, then pass their parameters to a few
 * package-level helpers. get and requestWithQuery encode parameters into a URL query string for a
 * GET or DELETE. postMultipartEntries, postMultipartWithFiles and postNonEmptyForm send them as
 * multipart form parts in a POST. Every helper calls execute, so it blocks the calling thread.
 * Each returns null for a status outside 200–299 and lets network IOException propagate to the
 * caller.
 */
package com.garbetix.app.net;

import android.text.TextUtils;

import com.garbetix.app.db.model.VideoDraft;
import com.garbetix.app.model.HallNoteEnum.NoteType;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.EntryList;
import com.garbetix.app.volley.VolleyEntry;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpUtil {
	/**
	 * Created once in the static block below with 30-second connect, read and write timeouts. All
	 * requests share this client, so an interceptor added by setUserAgent applies to every later
	 * call.
	 */
	private static OkHttpClient client = null;
	static {
		client = new OkHttpClient();
		client.setConnectTimeout(30000, TimeUnit.MILLISECONDS);
		client.setReadTimeout(30000, TimeUnit.MILLISECONDS);
		client.setWriteTimeout(30000, TimeUnit.MILLISECONDS);
	}

	static OkHttpClient getClient() {
		return client;
	}

	public static String fetchByAkWithCapacity(String ak) throws IOException {
		Map<String, String> queryParams = new HashMap<String, String>(1);
		queryParams.put("ak", ak);
		return get(APPConstant.URL_FETCH_BY_AK_CAPACITY, queryParams);
	}

	/**
	 * Each call appends one more UserAgentInterceptor to the shared client. None is ever removed,
	 * so calling this twice leaves two interceptors.
	 */
	public static void setUserAgent(String userAgent) {
		client.interceptors().add(new UserAgentInterceptor(userAgent));
	}

	public static String fetchByAk(String ak) throws IOException {
		String url = APPConstant.URL_FETCH_BY_AK;
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ak", ak);
		return get(url, queryParams);
	}

	/**
	 * requestWithQuery issues a DELETE, so this formats timestamp into the URL and sends ak in its
	 * query string. fetchByTimestamp posts to the same formatted URL as a multipart form instead.
	 */
	public static String requestByTimestamp(String ak, long timestamp)
			throws IOException {
		String url = APPConstant.URL_TIMESTAMP_FORMAT;
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ak", ak);
		return requestWithQuery(String.format(url, timestamp), queryParams);
	}

	/**
	 * 相当于RequestParams.put("ak", ak).put("file", file)
	 * 
	 * @param ak
	 *            登陆用户的ak码
	 * @param filePath
	 *            文件地址
	 */
	public static String uploadFile(String ak, String filePath)
			throws IOException {
		List<VolleyEntry<String, Object>> params = new ArrayList<VolleyEntry<String, Object>>();
		params.add(new VolleyEntry<String, Object>("ak", ak));
		params.add(new VolleyEntry<String, Object>("file", new File(filePath)));
		return postMultipartEntries(APPConstant.URL_UPLOAD_FILE, params);
	}

	/**
	 * 相当于RequestParams.put("ak", ak).put("file", bytes)
	 * 
	 * @param ak
	 *            登陆用户的ak码
	 * @param bytes
	 *            文件的byte数组
	 */
	public static String uploadBytes(String ak, byte[] bytes)
			throws IOException {
		List<VolleyEntry<String, Object>> params = new ArrayList<VolleyEntry<String, Object>>();
		params.add(new VolleyEntry<String, Object>("ak", ak));
		// A null array is left out because postMultipartEntries throws IllegalArgumentException
		// for a null value; in that case only ak is sent.
		if (bytes != null)
			params.add(new VolleyEntry<String, Object>("file", bytes));

		return postMultipartEntries(APPConstant.URL_UPLOAD_BYTES, params);
	}

	public static String postVideoDraft(String accessKey, VideoDraft draft,
			String subNoteId) throws IOException {
		// Each draft field is added only when non-empty. video.id is always put, but
		// postNonEmptyForm drops it when subNoteId is null or "".
		EntryList<String, String> entries = new EntryList<String, String>();
		entries.put("ak", accessKey);
		if (!TextUtils.isEmpty(draft.getText()))
			entries.put("text", draft.getText());
		if (!TextUtils.isEmpty(draft.getAddress()))
			entries.put("address", draft.getAddress());
		if (!TextUtils.isEmpty(draft.getCity()))
			entries.put("city", draft.getCity());
		if (!TextUtils.isEmpty(draft.getTags()))
			entries.put("tags", draft.getTags());
		String lat = draft.getLatitude();
		if (!TextUtils.isEmpty(lat))
			entries.put("location.lat", lat);
		String lng = draft.getLongitude();
		if (!TextUtils.isEmpty(lng))
			entries.put("location.lng", lng);
		entries.put("video.id", subNoteId);
		return postNonEmptyForm(APPConstant.URL_PUBLISH_NOTE, entries);

	}

	/**
	 * type and targetId are always sent as decimal strings. An empty message is silently dropped
	 * by postNonEmptyForm.
	 */
	public static String postMessage(String accessKey, String message, int type, int targetId) throws IOException {
		EntryList<String, String> entries = new EntryList<String, String>();
		entries.put("ak", accessKey);
		entries.put("msg", message);
		entries.put("type", String.valueOf(type));
		entries.put("target.id", String.valueOf(targetId));
		return postNonEmptyForm(APPConstant.URL_POST_MESSAGE, entries);
	}

	public static String fetchByAccessKey(String myUserAk, String accessKey) throws IOException {
		// The looked-up user's key goes into the URL path, while the caller's own ak goes into the
		// query string.
		String url = APPConstant.URL_USER_BY_AK+"/"+accessKey;
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ak", myUserAk);
		return get(url, queryParams);
	}

	public static String fetchByTimestamp(String ak, long timestamp)
			throws IOException {
		List<VolleyEntry<String, Object>> params = new ArrayList<VolleyEntry<String, Object>>();
		params.add(new VolleyEntry<String, Object>("ak", ak));
		// Posts a multipart form to the same URL that requestByTimestamp sends a DELETE to.
		String url = String.format(APPConstant.URL_TIMESTAMP_FORMAT, timestamp);
		return postMultipartEntries(url, params);
	}

	/**
	 * 
	 * @param ak
	 *            自己的ak
	 */
	public static String fetchById(String ak, int travelNoteId)
			throws IOException {
		String url = APPConstant.URL_TRAVEL_NOTE + "/" + travelNoteId;
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ak", ak);
		return get(url, queryParams);
	}

	/**
	 * 
	 * @param ak
	 *            自己本人的ak
	 * @param id
	 *            想要查询的用户的id
	 * @param username
	 *            用户标识
	 */
	public static String fetchByIdOrUsername(String ak, int id, String username)
			throws IOException {
		String url = null;
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ak", ak);

		// A positive id always wins and username is then ignored. For id 0 and username "", url
		// stays null, no request is made and the method returns null.
		if (id > 0) {
			url = String.format(APPConstant.URL_USER_BY_ID_FORMAT, id);
		} else if (!TextUtils.isEmpty(username)) {
			url = APPConstant.URL_USER_BY_USERNAME;
			queryParams.put("username", username);
		}
		if (!TextUtils.isEmpty(url))
			return get(url, queryParams);
		return null;
	}

	/**
	 * 根据params发送一个Multipart的post请求，filePairs中的文件以file字段上传。
	 */

	public static String postMultipart(EntryList<String, Object> params,
			EntryList<String, File> filePairs,
			ProgressRequestBody.ProgressListener listener) throws IOException {
		// Always posts to the note-publishing URL; listener is passed through to the
		// ProgressRequestBody.
		return postMultipartWithFiles(APPConstant.URL_PUBLISH_NOTE, params, filePairs, listener);
	}

	/**
	 * Converts params the same way postMultipartEntries does. It then adds each filePairs entry as
	 * a part named "file", using the entry key as its filename. The whole body is wrapped in a
	 * ProgressRequestBody before posting.
	 */
	static String postMultipartWithFiles(String urlString,
			EntryList<String, Object> params, EntryList<String, File> filePairs,
			ProgressRequestBody.ProgressListener listener) throws IOException {
		MultipartBuilder builder = new MultipartBuilder();
		builder.type(MultipartBuilder.FORM);
		// params must not be null, because the for-each loop dereferences it; filePairs may be
		// null.
		for (VolleyEntry<String, Object> param : params) {
			Object value = param.getValue();
			if (value instanceof String) {
				String valueStr = (String) value;
				builder.addPart(
						Headers.of("Content-Disposition", "form-data; name=\""
								+ param.getKey() + "\""),
						RequestBody.create(MediaType
								.parse("text/plain; charset=utf-8"), valueStr));
			} else if (value instanceof File) {
				File file = (File) value;
				builder.addPart(
						Headers.of("Content-Disposition",
								"form-data; name=\"" + param.getKey()
										+ "\"; filename=\"default.png\""),
						RequestBody.create(MediaType.parse("image/*"), file));
			} else if (value instanceof byte[]) {
				byte[] bytes = (byte[]) value;
				builder.addPart(
						Headers.of("Content-Disposition",
								"form-data; name=\"" + param.getKey()
										+ "\"; filename=\"default.png\""),
						RequestBody.create(MediaType.parse("image/*"), bytes));
			} else {
				// A null value also lands here, since null matches no instanceof check.
				throw new IllegalArgumentException("Unsupported params object");
			}

		}
		if (filePairs != null && !filePairs.isEmpty()) {
			VolleyEntry<String, File> filePair;
			for (int i = 0, n = filePairs.size(); i < n; i++) {
				filePair = filePairs.get(i);
				File value = filePair.getValue();
				builder.addPart(
						Headers.of("Content-Disposition",
								"form-data; name=\"file\"; filename=\""
										+ filePair.getKey() + "\""),
						RequestBody.create(MediaType.parse("image/*"), value));
			}
		}
		Request.Builder reqBuilder = new Request.Builder();

		// /// 使用封装的RequestBody来监听上传进度
		ProgressRequestBody requestBody = new ProgressRequestBody(
				builder.build(), listener);
		reqBuilder.post(requestBody);

		reqBuilder.url(urlString);
		Request req = reqBuilder.build();
		Response resp = getClient().newCall(req).execute();

		// On success string() reads the whole body and closes it. Otherwise the body is closed
		// explicitly to release the connection, and null is returned.
		if (resp.isSuccessful()) {
			return resp.body().string();
		}
		resp.body().close();
		return null;
	}

	public static String postFormWithFiles(String urlString,
			List<VolleyEntry<String, String>> params, List<String> filePaths)
			throws IOException {
		// String params come first, then one "file" part per path, in list order. Every File part
		// carries filename default.png.
		List<VolleyEntry<String, Object>> paramObjList = new ArrayList<VolleyEntry<String, Object>>();
		if (params != null && params.size() > 0) {
			VolleyEntry<String, String> param;
			for (int i = 0, n = params.size(); i < n; i++) {
				param = params.get(i);
				paramObjList.add(new VolleyEntry<String, Object>(param.getKey(),
						param.getValue()));
			}
		}
		if (filePaths != null && filePaths.size() > 0) {
			String filePath;
			for (int i = 0, n = filePaths.size(); i < n; i++) {
				filePath = filePaths.get(i);
				paramObjList.add(new VolleyEntry<String, Object>("file",
						new File(filePath)));
			}
		}

		return postMultipartEntries(urlString, paramObjList);
	}

	/**
	 * 
	 * @param params
	 *            String参数
	 * @param fileBytes
	 *            一个文件的byte数组
	 */
	public static String postFormWithBytes(String urlString,
			List<VolleyEntry<String, String>> params, byte[] fileBytes)
			throws IOException {
		List<VolleyEntry<String, Object>> paramObjList = new ArrayList<VolleyEntry<String, Object>>();
		if (params != null && params.size() > 0) {
			VolleyEntry<String, String> param;
			for (int i = 0, n = params.size(); i < n; i++) {
				param = params.get(i);
				paramObjList.add(new VolleyEntry<String, Object>(param.getKey(),
						param.getValue()));
			}
		}

		// An empty array is skipped like a null one, so only the string params are sent.
		if (fileBytes != null && fileBytes.length > 0) {
			paramObjList
					.add(new VolleyEntry<String, Object>("file", fileBytes));
		}

		return postMultipartEntries(urlString, paramObjList);
	}
	public static String postFormList(String urlString,
			List<VolleyEntry<String, String>> params)
			throws IOException {
		// Despite the name, the params go into the query string of a GET through get. Entries are
		// copied into a HashMap, so a repeated key keeps only its last value.
		Map<String, String> queryParams = new HashMap<String, String>();
		if (params != null && params.size() > 0) {
			VolleyEntry<String, String> param;
			for (int i = 0, n = params.size(); i < n; i++) {
				param = params.get(i);
				queryParams.put(param.getKey(), param.getValue());
			}
		}
		return get(urlString, queryParams);
	}
	public static String postForm(String urlString,
			EntryList<String, String> params) throws IOException {
		// Same as postFormList, but for an EntryList; it also sends a GET, and repeated keys keep
		// only their last value.
		Map<String, String> queryParams = new HashMap<String, String>();
		if (params != null && params.size() > 0) {
			VolleyEntry<String, String> param;
			for (int i = 0, n = params.size(); i < n; i++) {
				param = params.get(i);
				queryParams.put(param.getKey(), param.getValue());
			}
		}
		return get(urlString, queryParams);
	}

	/**
	 * entries中的String、File或byte[]值各作为一个part发送，其它类型抛出IllegalArgumentException。
	 */
	static String postMultipartEntries(String urlString,
			List<VolleyEntry<String, Object>> entries) throws IOException {
		MultipartBuilder builder = new MultipartBuilder();
		builder.type(MultipartBuilder.FORM);
		// Each entry becomes one part, in list order. Entries with the same key are all sent,
		// because nothing here merges them.
		for (VolleyEntry<String, Object> entry : entries) {
			Object value = entry.getValue();
			if (value instanceof String) {
				String valueStr = (String) value;
				builder.addPart(
						Headers.of("Content-Disposition", "form-data; name=\""
								+ entry.getKey() + "\""),
						RequestBody.create(MediaType
								.parse("text/plain; charset=utf-8"), valueStr));
			} else if (value instanceof File) {
				File file = (File) value;
				builder.addPart(
						Headers.of("Content-Disposition",
								"form-data; name=\"" + entry.getKey()
										+ "\"; filename=\"default.png\""),
						RequestBody.create(MediaType.parse("image/*"), file));
			} else if (value instanceof byte[]) {
				byte[] bytes = (byte[]) value;
				builder.addPart(
						Headers.of("Content-Disposition",
								"form-data; name=\"" + entry.getKey()
										+ "\"; filename=\"default.png\""),
						RequestBody.create(MediaType.parse("image/*"), bytes));
			} else {
				throw new IllegalArgumentException("Unsupported params object");
			}
		}

		Request.Builder reqBuilder = new Request.Builder();
		reqBuilder.post(builder.build());
		reqBuilder.url(urlString);
		Request req = reqBuilder.build();
		Response resp = getClient().newCall(req).execute();

		if (resp.isSuccessful()) {
			return resp.body().string();
		}
		resp.body().close();
		return null;
	}

	/**
	 * 发送一个带有参数的post请求，值为空的参数不发送。
	 */
	static String postNonEmptyForm(String urlString,
			EntryList<String, String> entries) throws IOException {
		MultipartBuilder builder = new MultipartBuilder();
		builder.type(MultipartBuilder.FORM);
		String value;
		// Both null and "" values are skipped, so a key whose value is empty is not sent at all.
		for (VolleyEntry<String, String> entry : entries) {
			value = entry.getValue();
			if (!TextUtils.isEmpty(value)) {
				builder.addPart(
						Headers.of("Content-Disposition", "form-data; name=\""
								+ entry.getKey() + "\""),
						RequestBody.create(MediaType
								.parse("text/plain; charset=utf-8"), value));
			}
		}

		Request.Builder reqBuilder = new Request.Builder();
		reqBuilder.post(builder.build());
		reqBuilder.url(urlString);
		Request req = reqBuilder.build();
		Response resp = getClient().newCall(req).execute();

		if (resp.isSuccessful()) {
			return resp.body().string();
		}
		resp.body().close();
		return null;
	}

	static String buildQuery(Map<String, String> entries)
			throws UnsupportedEncodingException {
		// A null map yields "". get still appends "?", so the request URL then ends in a bare "?".
		if (entries == null)
			return "";
		StringBuilder params = new StringBuilder();
		// firstSkipped keeps "&" only between pairs. For example, {"ak":"a b"} gives "ak=a+b",
		// because URLEncoder turns a space into "+". Pair order follows the map's iteration order,
		// which for a HashMap is not insertion order.
		boolean firstSkipped = false;
		for (Map.Entry<String, String> entry : entries.entrySet()) {
			if (!firstSkipped) {
				firstSkipped = true;
			} else {
				params.append("&");
			}
			String paramName = entry.getKey();
			String paramValue = entry.getValue();
			params.append(URLEncoder.encode(paramName, "utf-8"));
			params.append("=");
			params.append(URLEncoder.encode(paramValue, "utf-8"));
		}
		return params.toString();
	}

	/**
	 * 包含正确url query string的get方法。
	 * 
	 * @param urlString
	 *            不包含query string的url
	 * @param queryParams
	 *            该url的query string的参数
	 */
	static String get(String urlString, Map<String, String> queryParams)
			throws IOException {
		String queryString = buildQuery(queryParams);
		// "?" is appended even when queryString is empty.
		String query = urlString + "?" + queryString;
		Request.Builder reqBuilder = new Request.Builder();
		reqBuilder.get();
		reqBuilder.url(query);
		Request req = reqBuilder.build();
		Response resp = getClient().newCall(req).execute();

		if (resp.isSuccessful()) {
			return resp.body().string();
		}
		resp.body().close();
		return null;
	}

	/**
	 * Builds the URL exactly as get does, but issues a DELETE.
	 */
	static String requestWithQuery(String urlString,
			Map<String, String> queryParams) throws IOException {
		String queryString = buildQuery(queryParams);
		String query = urlString + "?" + queryString;
		Request.Builder reqBuilder = new Request.Builder();
		reqBuilder.delete();
		reqBuilder.url(query);
		Request req = reqBuilder.build();
		Response resp = getClient().newCall(req).execute();

		if (resp.isSuccessful()) {
			return resp.body().string();
		}
		resp.body().close();
		return null;
	}

	public static String requestWithList(String urlString,
			List<VolleyEntry<String, String>> params) throws IOException {
		// Copies the list into a HashMap, so later duplicate keys overwrite earlier ones, then
		// sends it as a DELETE query.
		Map<String, String> queryParams = new HashMap<String, String>();
		if (params != null && params.size() > 0) {
			VolleyEntry<String, String> param;
			for (int i = 0, n = params.size(); i < n; i++) {
				param = params.get(i);
				queryParams.put(param.getKey(), param.getValue());
			}
		}
		return requestWithQuery(urlString, queryParams);
	}

	/**
	 * Multipart POST of params (null values left out) and each byte array as a "file" part.
	 */
	public static String generalPostByte(String urlString,
			List<VolleyEntry<String, String>> params, List<byte[]> byteList)
			throws IOException {
		List<VolleyEntry<String, Object>> paramObjList = new ArrayList<VolleyEntry<String, Object>>();
		// Only null values are dropped here; "" is still sent as an empty part, unlike in
		// postNonEmptyForm.
		if (params != null) {
			for (VolleyEntry<String, String> param : params) {
				if (param.getValue() != null)
					paramObjList.add(new VolleyEntry<String, Object>(param.getKey(), param.getValue()));
			}
		}
		if (byteList != null) {
			// Each array becomes its own "file" part. A null element would reach
			// postMultipartEntries and trigger its IllegalArgumentException.
			for (byte[] bytes : byteList) {
				paramObjList.add(new VolleyEntry<String, Object>("file", bytes));
			}
		}
		return postMultipartEntries(urlString, paramObjList);
	}

	/**
	 * Publishes a dynamic (hall post) with its photos, in the circle circleId when positive.
	 */
	public static String writeDynamicByte(String ak, String content, String lat,
			String lng, String address, String city, long playTime,
			List<byte[]> byteList, String tag, int circleId) throws IOException {
		// notePostParams puts null for unset arguments, and generalPostByte removes them. quan.id
		// is sent only when circleId is greater than 0.
		EntryList<String, String> params = notePostParams(ak, content, lat, lng, address, city, playTime, tag);
		params.put("type", NoteType.dynamic.name());
		if (circleId > 0)
			params.put("quan.id", String.valueOf(circleId));
		return generalPostByte(APPConstant.URL_PUBLISH_NOTE, params, byteList);
	}

	/**
	 * Publishes an entry with its photos into the travel note travelNoteId.
	 */
	public static String writeTravelNoteByte(String ak, String content,
			String lat, String lng, String address, String city,
			long travelNoteId, long playTime, List<byte[]> byteList, String tag)
			throws IOException {
		EntryList<String, String> params = notePostParams(ak, content, lat, lng, address, city, playTime, tag);
		params.put("type", NoteType.travel_notes.name());
		// travelNoteId is always sent, even when it is 0 or negative.
		params.put("travel_notes.id", String.valueOf(travelNoteId));
		return generalPostByte(APPConstant.URL_PUBLISH_NOTE, params, byteList);
	}

	/**
	 * Puts every field, null values included, and leaves dropping them to the caller. play_time is
	 * always present as a decimal string, for example "0" for 0.
	 */
	static EntryList<String, String> notePostParams(String ak, String content,
			String lat, String lng, String address, String city, long playTime, String tag) {
		EntryList<String, String> params = new EntryList<String, String>();
		params.put("ak", ak);
		params.put("text", content);
		params.put("location.lat", lat);
		params.put("location.lng", lng);
		params.put("address", address);
		params.put("city", city);
		params.put("play_time", String.valueOf(playTime));
		params.put("tags", tag);
		return params;
	}

	/**
	 * Edits a post: new text, photos added, and the ids of the photos removed.
	 */
	public static String editTravelNoteByte(String ak, String content, long noteId,
			List<byte[]> byteList, List<Long> deletedIds) throws IOException {
		EntryList<String, String> params = new EntryList<String, String>();
		params.put("ak", ak);
		params.put("text", content);
		// One deleted_photo_ids entry is put per id, in list order; a null list puts none. The
		// request goes to the note URL followed by "/" and noteId.
		if (deletedIds != null) {
			for (Long id : deletedIds) {
				params.put("deleted_photo_ids", String.valueOf(id));
			}
		}
		return generalPostByte(APPConstant.URL_PUBLISH_NOTE + "/" + noteId, params, byteList);
	}

	public static String getDynamic(String ak, long id, String lat, String lng)
			throws IOException {
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ak", ak);
		// lat and lng are sent only as a pair; if either is empty, neither is sent.
		if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
			queryParams.put("lat", lat);
			queryParams.put("lng", lng);
		}
		return get(APPConstant.URL_PUBLISH_NOTE + "/" + id, queryParams);
	}

	public static String likeNote(String ak, long noteId) throws IOException {
		EntryList<String, String> params = new EntryList<String, String>();
		params.put("ak", ak);
		// likeNote POSTs and unLikeNote DELETEs the same formatted URL, with noteId substituted
		// into URL_NOTE_LIKED_USERS.
		return postNonEmptyForm(String.format(APPConstant.URL_NOTE_LIKED_USERS, noteId), params);
	}

	public static String unLikeNote(String ak, long noteId) throws IOException {
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ak", ak);
		return requestWithQuery(String.format(APPConstant.URL_NOTE_LIKED_USERS, noteId), queryParams);
	}

	/**
	 * Uploads the compressed head photo of the signed-in user.
	 */
	public static String uploadHead(String ak, byte[] bytes) throws IOException {
		EntryList<String, String> params = new EntryList<String, String>();
		params.put("ak", ak);
		// A null array becomes a null list, so only ak is sent. Otherwise the array is sent as a
		// single "file" part.
		return generalPostByte(APPConstant.URL_USER + "/avatar", params, bytes == null ? null : Collections.singletonList(bytes));
	}
}
