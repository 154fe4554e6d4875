/*
 * Publishes a travel date as one multipart post and records the group it creates. The post carries
 * the text, route, tags, departure time and day count from the cache bean, the device's saved city
 * and coordinates, and compressed copies of the chosen photos. On success the returned group is
 * stamped with the current user id and saved to the database. The group is then sent by local
 * broadcast and a success notification is shown; otherwise a publish-failure notification is
 * shown. If the weakly held context is gone, neither the request nor the result handling runs.
 */
package com.garbetix.app.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.Group;
import com.garbetix.app.model.TravelDateCacheBean;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.TravelDateGroupResponse;
import com.garbetix.app.volley.VolleyEntry;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class TravelDateTask extends AsyncTask<Void, Void, TravelDateGroupResponse> {
	private WeakReference<Context> contextRef;
	private TravelDateCacheBean cacheBean;

	public TravelDateTask(Context context, TravelDateCacheBean cacheBean) {
		this.contextRef = new WeakReference<Context>(context);
		this.cacheBean = cacheBean;
	}

	protected TravelDateGroupResponse fetchTravelDate(Void... params) {
		TravelDateGroupResponse response = null;
		Context context = contextRef.get();
		if (context == null) {
			return null;
		}

		// All building and sending sits in one try, so a failure in compression, the network or
		// parsing is logged and leaves response null.
		try {
			@SuppressWarnings("unchecked")
			List<VolleyEntry<String, String>> entrys = new ArrayList<VolleyEntry<String, String>>();
			String ak = UserPreference.getUserKey(context);
			entrys.add(new VolleyEntry("ak", ak));
			entrys.add(new VolleyEntry("text", cacheBean.getText()));
			entrys.add(new VolleyEntry("route", cacheBean.getRoute()));
			entrys.add(new VolleyEntry("tags", cacheBean.getTag()));
			// Numbers go out as decimal strings produced by String.valueOf.
			entrys.add(new VolleyEntry("departure_time", String.valueOf(cacheBean.getTime())));
			entrys.add(new VolleyEntry("days", String.valueOf(cacheBean.getDays())));

			//城市
			String city = LocationPreference.getCity(context);
			entrys.add(new VolleyEntry("address", city));

			//经纬度
			String latitude = LocationPreference.getLatitude(context);
			String longitude = LocationPreference.getLongitude(context);

			// Coordinates are sent as the stored strings under the dotted names location.lat and
			// location.lng.
			entrys.add(new VolleyEntry("location.lat", latitude));
			entrys.add(new VolleyEntry("location.lng", longitude));

			//图片
			List<String> photos = cacheBean.getPathList();
			List<String> files = new ArrayList<String>();
			if (photos != null && !photos.isEmpty()) {
				//图片压缩下
				for (String path : photos) {
					// Each photo gets a fresh temp file and is compressed with limits of 1200 by
					// 1200. Only paths whose compression returns true are uploaded, so three
					// photos with one failure send two files. A null or empty path list sends
					// none.
					File file = AppUtils.createTempImageFile();
					String newPath = file.getAbsolutePath();
					if (BitmapUtil.compressImageFile(path, newPath, 1200, 1200)) {
						files.add(newPath);
					}
				}
			}

			String fetchContent = HttpUtil.postFormWithFiles(APPConstant.URL_TRAVEL_DATE, entrys, files);

			response = JSON.parseObject(fetchContent, TravelDateGroupResponse.class);
		} catch (Exception e) {
			LogUtil.logException(e);
		}

		return response;

	}

	protected void deliverResult(TravelDateGroupResponse response) {
		super.onPostExecute(response);
		Context context = contextRef.get();
		if (context == null) {
			return;
		}

		// Read before the response check because both the success and the failure notification use
		// it.
		String title = cacheBean.getText();

		if (AppUtils.handleResponse(context, response)) {

			Group group = response.getData().getGroup();
			int user_id = UserPreference.getUserId(context);
			// The group's user id is overwritten with the logged-in user's id so it is saved under
			// that user.
			group.setUser_id(user_id);
			//存储群组到数据库
			DBManager.getInstance(context).saveGroupForUser(user_id, group);
			//发送广播
			Intent intent = new Intent("com.garbetix.app_action_group_created");
			intent.putExtra("com.garbetix.app_action_group_created", group);
			AppUtils.sendLocalBroadcast(context, intent);

			//通知栏提醒发布成功
			AppUtils.showTravelDateNotification(context, title, response.getData().getYue_you().getId());
		}
		else {
			//提示主页发布达约失败
			AppUtils.showPublishDateNotification(context, title);
		}

	}

	@Override
	protected TravelDateGroupResponse doInBackground(Void... params) {
		return fetchTravelDate(params);
	}

	@Override
	protected void onPostExecute(TravelDateGroupResponse response) {
		deliverResult(response);
	}

}
