/*
 * Refreshes the current user's groups for the XMPP service. doInBackground fetches the group list
 * with the stored user key and parses it. onPostExecute then has the service join every returned
 * group and syncs the same groups into the local database under the stored user id. The service is
 * held weakly, so a stopped service means no request and no sync.
 */
package com.garbetix.app.task;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.Group;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogFactory;
import com.garbetix.app.volley.GroupListResponse;
import com.garbetix.app.xmpp.XMPPService;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 刷新群组数据
 *
 */
public class MyGroupTask extends AsyncTask<Void, Void, GroupListResponse> {
	
	private WeakReference<XMPPService> weakService = null;
	
	public MyGroupTask(XMPPService service) {
		weakService = new WeakReference<XMPPService>(service);
	}
	
	@Override
	protected GroupListResponse doInBackground(Void... params) {
		try {
			XMPPService service = weakService.get();
			if (service != null) {
				String userkey = UserPreference.getUserKey(service);
				String json = HttpUtil.fetchByAk(userkey);
				return JSON.parseObject(json, GroupListResponse.class);
			}
		} catch (Exception e) {
			LogFactory.e(e);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(GroupListResponse result) {
		super.onPostExecute(result);
		if (weakService.get() != null) {
			final XMPPService service = weakService.get();
			if (AppUtils.handleResponse(service, result)) {
				List<Group> myGroup = result.getData().getGroups();
				// Joining runs before the database sync; both run on the main thread with the same
				// list.
				service.joinAllGroups(myGroup);
				DBManager.getInstance(service).syncGroups(UserPreference.getUserId(service), myGroup);
			}
		}
	}
}
