package com.garbetix.app.util;

import android.content.Context;
import android.content.Intent;

import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.GeneralDeleteTask;
import com.garbetix.app.task.GeneralPostTask;
import com.garbetix.app.task.GeneralTaskListener;
import com.garbetix.app.volley.CodeResponse;
import com.garbetix.app.volley.VolleyEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Likes or unlikes a photo or video post; on success the screens that show it hear
 * "_expand_photo_liked" or "_expand_photo_unliked" with the post id. A second tap while one is
 * pending is ignored.
 */
public class ExpandPhotoLike {

	private static Set<Integer> pending = new HashSet<Integer>();

	public static void like(Context context, int id) {
		send(context, id, true);
	}

	public static void unlike(Context context, int id) {
		send(context, id, false);
	}

	private static void send(Context context, final int id, final boolean like) {
		if (!pending.add(id)) {
			return;
		}
		final Context appContext = context.getApplicationContext();
		String url = String.format(APPConstant.URL_NOTE_LIKED_USERS, id);
		List<VolleyEntry<String, String>> params = new ArrayList<VolleyEntry<String, String>>();
		params.add(new VolleyEntry<String, String>("ak", UserPreference.getUserKey(appContext)));
		GeneralTaskListener<CodeResponse> listener = new GeneralTaskListener<CodeResponse>() {
			@Override
			public void onResult(CodeResponse result) {
				pending.remove(id);
				if (AppUtils.handleResponse(appContext, result)) {
					String action = like ? "com.garbetix.app_action_expand_photo_liked"
							: "com.garbetix.app_action_expand_photo_unliked";
					Intent intent = new Intent(action);
					intent.putExtra(action, id);
					AppUtils.sendLocalBroadcast(appContext, intent);
				}
			}
		};
		if (like) {
			new GeneralPostTask<CodeResponse>(url, params, CodeResponse.class, listener).execute();
		} else {
			new GeneralDeleteTask<CodeResponse>(url, params, CodeResponse.class, listener).execute();
		}
	}
}
