/*
 * Adapter callbacks for a message row. Tapping either the avatar or the name opens the profile of
 * the user carried by that message, with the hosting activity as context.
 */
package com.garbetix.app.frag;

import com.garbetix.app.adapter.SysMsgAdapter$Listener;
import com.garbetix.app.model.User;
import com.garbetix.app.util.AppUtils;

class SysMsgFragment$2 implements SysMsgAdapter$Listener {
	
	final SysMsgFragment fragment;

	SysMsgFragment$2(SysMsgFragment sysMsgFragment)
	{
		 fragment = sysMsgFragment;
	}

	@Override
	public void onAvatarClick(User user)
	{
		int userId = user.getId();
		AppUtils.openUserProfile(fragment.getActivity(), userId);
	}
	
	@Override
	public void onNameClick(User user)
	{
		int userId = user.getId();
		AppUtils.openUserProfile(fragment.getActivity(), userId);
	}
	
}
