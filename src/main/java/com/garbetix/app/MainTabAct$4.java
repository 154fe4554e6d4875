/*
 * Broadcast receiver that MainTabAct registers for its app actions, turning each action into one
 * call on the activity. Chat, system-message and group-exit broadcasts carry their payload with
 * the action string itself as the extra key. A session-cleared broadcast instead carries "type"
 * and "id" ints. Actions outside the checked set do nothing.
 */
package com.garbetix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.Group;
import com.garbetix.app.model.SessionMsg;
import com.garbetix.app.model.SysMsg;
import com.garbetix.app.preference.UserPreference;

class MainTabAct$4 extends BroadcastReceiver {
	
	final MainTabAct activity;

	MainTabAct$4(MainTabAct activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Login and registration both refresh the user and message tabs, then start the XMPP
		// service, which afterSetContentView does only for a logged-in user.
		if ("com.garbetix.app_action_login_success".equals(action)
				|| "com.garbetix.app_action_register_success".equals(action)) {
			activity.downloadPhotos();
			activity.afterSetContentView();
		} else {
			if ("com.garbetix.app_action_chat_msg".equals(action)) {
				ChatMsg msg = (ChatMsg) intent.getParcelableExtra(action);
				activity.showChatMsg(msg);
			} else {
				if ("com.garbetix.app_action_user_invalid".equals(action)) {
					activity.downloadPhotos();
				} else {
					if ("com.garbetix.app_action_session_cleared".equals(action)) {
						// Missing extras default to 0 and are passed on unchanged.
						int type = intent.getIntExtra("type", 0);
						int id = intent.getIntExtra("id", 0);
						activity.updateMessageBadge(type, id);
					} else {
						SessionMsg sessionMsg;
						// A changed session is first saved as a SessionMsg under the current user
						// id, and only then is the message tab told to update its list.
						if ("com.garbetix.app_action_session_changed".equals(action)) {
							ChatMsg msg = (ChatMsg) intent.getParcelableExtra(action);
							sessionMsg = new SessionMsg(activity, msg);
							int userId = UserPreference.getUserId(context);
							DBManager.getInstance(activity.getApplicationContext()).updateSessionMsg(userId, sessionMsg);
							activity.updateChatMsg(msg);
						} else {
							if ("com.garbetix.app_action_sys_msg".equals(action)) {
								SysMsg msg = (SysMsg) intent.getSerializableExtra(action);
								activity.showSysMsg(msg);
							} else {
								if ("com.garbetix.app_action_group_exited".equals(action)) {
									Group group = (Group) intent.getSerializableExtra(action);
									activity.onGroupExited(group);
								} else if ("com.garbetix.app_action_session_unread_changed".equals(action)) {
									activity.refreshMessageBadge();
								}
							}
						}
					}
				}
			}
		}
	}

}
