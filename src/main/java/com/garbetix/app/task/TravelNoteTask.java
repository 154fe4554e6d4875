/*
 * Uploads a cached note or dynamic post with its compressed photos in the background, then reports
 * the outcome and can share the new note. doInBackground reads every field from the
 * TravelNoteCacheBean, posts them through HttpUtil and parses the JSON into a SubNoteResponse.
 * onPostExecute runs on the UI thread: on success it clears the TravelNoteCache, shows a success
 * notice and sends the note link to each social channel in the bean's share list. The note id
 * copied into travnelNoteId during doInBackground is reused in onPostExecute to build that link,
 * which relies on AsyncTask finishing doInBackground before onPostExecute starts.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.R;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.model.TravelNoteCacheBean;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.TravelNoteCache;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.LogFactory;
import com.garbetix.app.volley.SubNoteResponse;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TravelNoteTask extends AsyncTask<Void, Void, SubNoteResponse> {

	/**
	 * Held weakly so a pending upload does not keep an Activity alive; both phases do nothing once
	 * the Context has been collected.
	 */
	private WeakReference<Context> weakCon = new WeakReference<Context>(null);

	private TravelNoteCacheBean cacheBean = null;

	/**
	 * Set from the bean in doInBackground and read in onPostExecute for the share URL; it stays 0
	 * if the Context was already gone when the upload would have started.
	 */
	private long travnelNoteId;

	public TravelNoteTask(Context con, TravelNoteCacheBean cacheBean) {
		weakCon = new WeakReference<Context>(con);
		this.cacheBean = cacheBean;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected SubNoteResponse doInBackground(Void... params) {

		Context con = weakCon.get();

		if (con != null) {
			String userkey = UserPreference.getUserKey(con);
			String latitudeStr = String.valueOf(cacheBean.getLat());
			String longitudeStr = String.valueOf(cacheBean.getLng());
			String address = cacheBean.getAddress();
			String city = cacheBean.getCity();
			String content = cacheBean.getContent();
			travnelNoteId = cacheBean.getNoteId();
			long noteTime = cacheBean.getNoteTime();
			List<String> pathList = cacheBean.getPathList();
			List<byte[]> byteList = new ArrayList<byte[]>();
			if (pathList != null && !pathList.isEmpty()) {
				for (String path : pathList) {
					// BitmapUtil scales each photo down to fit a 1200 by 1200 bound before upload;
					// paths that yield null are skipped, so three paths with one unreadable file
					// send two images.
					byte[] fileArr = BitmapUtil.compressBitmapToArr(path,
							1200, 1200);
					if (fileArr != null) {
						byteList.add(fileArr);
					}
				}
			}
			int type = cacheBean.getType();
			String tag = cacheBean.getTag();
			try {

				String json;
				// type 16 is a dynamic post, anything else a travel note
				if (type == 16) {
					// The dynamic endpoint takes the id as an int, so the long note id is narrowed
					// here, while the travel note call below gets the full long.
					json = HttpUtil.writeDynamicByte(userkey, content,
							latitudeStr, longitudeStr, address, city, noteTime,
							byteList, tag, (int) travnelNoteId);
				} else {
					json = HttpUtil.writeTravelNoteByte(userkey, content,
							latitudeStr, longitudeStr, address, city,
							travnelNoteId, noteTime, byteList, tag);
				}
				// Any network or parse failure is logged and yields null, which handleResponse
				// then treats as a failure.
				return JSON.parseObject(json, SubNoteResponse.class);
			} catch (Exception e) {
				LogFactory.e(e);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(SubNoteResponse result) {
		Context context = weakCon.get();

		if (context != null) {
			// Only after handleResponse accepts the result is it dereferenced; the cached draft is
			// cleared only on this path, so a failed upload leaves it in TravelNoteCache.
			if (AppUtils.handleResponse(context, result)) {
				TravelNoteCache.clear(context);
				SubNote subNote = result.getData().getNote();

				if (cacheBean.getType() == 16) {
					AppUtils.showDynamicSuccess(context, subNote.getText(),
							subNote.getId());
				} else {
					AppUtils.showTravelNoteSuccess(context, subNote.getText(),
							subNote.getId());
				}

				// Sharing is optional: with a null or empty share list the task ends after the
				// success notice.
				List<String> shareList = cacheBean.getShareList();
				if (shareList == null || shareList.isEmpty()) {
					return;
				}

				// One Umeng social service instance carries the share text for every direct share
				// in the loop below.
				UMSocialService socialService = UMServiceFactory
						.getUMSocialService("com.garbetix.app",
								RequestType.SOCIAL);

				String title = cacheBean.getNoteName();
				String noteUlr = "http://www.travel-site.example/user/noteOne/nid/"
						+ travnelNoteId;

				// The share text is the share_note_content string formatted with the note name,
				// followed directly by the note URL.
				String content = context.getString(
						R.string.share_note_content, title);
				content = content + noteUlr;
				socialService.setShareContent(content);

				// Each entry is matched against the string form of a SHARE_MEDIA constant. QZONE,
				// SINA and RENREN go through directShare below, WEIXIN and WEIXIN_CIRCLE go to
				// AppUtils.shareToWeixin with a last argument of 1 and 0, and any other string is
				// ignored.
				for (String share : shareList) {

					SHARE_MEDIA shareM = null;
					if (SHARE_MEDIA.QZONE.toString().equals(share)) {
						shareM = SHARE_MEDIA.QZONE;
					} else if (SHARE_MEDIA.SINA.toString().equals(share)) {
						shareM = SHARE_MEDIA.SINA;
					} else if (SHARE_MEDIA.RENREN.toString().equals(share)) {
						shareM = SHARE_MEDIA.RENREN;
					} else if (SHARE_MEDIA.WEIXIN.toString().equals(share)) {
						AppUtils.shareToWeixin(context, title, content,
								noteUlr, 1);
					} else if (SHARE_MEDIA.WEIXIN_CIRCLE.toString().equals(
							share)) {
						AppUtils.shareToWeixin(context, title, content,
								noteUlr, 0);
					}

					if (shareM != null) {
						socialService.directShare(context, shareM,
								new SocializeListeners.SnsPostListener() {

									@Override
									public void onStart() {

									}

									@Override
									public void onComplete(
											SHARE_MEDIA shareMedia, int rCode,
											SocializeEntity arg2) {
										// A result code of 200 counts as success and any other
										// code as failure; only QZONE, SINA and RENREN map to a
										// message, so for other media toastId stays 0 and no toast
										// shows.
										int toastId = 0;
										if (rCode == 200) {
											if (SHARE_MEDIA.QZONE
													.equals(shareMedia)) {
												toastId = R.string.share_note_qzone_success;
											} else if (SHARE_MEDIA.SINA
													.equals(shareMedia)) {
												toastId = R.string.share_note_sina_success;
											} else if (SHARE_MEDIA.RENREN
													.equals(shareMedia)) {
												toastId = R.string.share_note_renren_success;
											}
										} else {
											if (SHARE_MEDIA.QZONE
													.equals(shareMedia)) {
												toastId = R.string.share_note_qzone_failed;
											} else if (SHARE_MEDIA.SINA
													.equals(shareMedia)) {
												toastId = R.string.share_note_sina_failed;
											} else if (SHARE_MEDIA.RENREN
													.equals(shareMedia)) {
												toastId = R.string.share_note_renren_failed;
											}

										}
										if (toastId > 0) {
											AppUtils.showToast(context, toastId);
										}
									}

								});
					}

				}

			} else {

				// On failure the draft stays in the cache, and the notice is given the note's
				// text.
				if (cacheBean.getType() == 16) {
					AppUtils.showDynamicFailed(context, cacheBean.getContent());
				} else {
					AppUtils.showTravelNoteFailed(context,
							cacheBean.getContent());
				}
			}
		}

	}

}
