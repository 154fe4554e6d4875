/*
 * Receiver the fragment keeps registered from onCreate to onDestroy; each system-message broadcast
 * puts the carried message at the top of the list.
 */
package com.garbetix.app.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garbetix.app.model.SysMsg;

class SysMsgFragment$3 extends BroadcastReceiver
{
	final SysMsgFragment fragment;

	SysMsgFragment$3(SysMsgFragment sysMsgFragment)
	{
		fragment = sysMsgFragment;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.garbetix.app_action_sys_msg".equals(action)) {
			fragment.dataChanged = true;
			SysMsg msg = (SysMsg) intent.getSerializableExtra(action);
			// The message arrives as a Serializable extra keyed by the action string itself. It is
			// stored with unread 0 at index 0, and the label is hidden because a row now exists.
			msg.setUnRead(0);
			fragment.msgList.add(0, msg);
			fragment.adapter.notifyDataSetChanged();
			fragment.tv_no_data.setVisibility(View.INVISIBLE);
		}
	}
}
