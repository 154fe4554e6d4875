/*
 * Handles a pick from the long-press option list. Index 0 deletes only the selected message, and
 * any other index removes every system message of the current user.
 */
package com.garbetix.app.frag;

import android.content.DialogInterface;

class SysMsgFragment$4 implements DialogInterface.OnClickListener {
	
	final SysMsgFragment fragment;

	SysMsgFragment$4(SysMsgFragment sysMsgFragment)
	{
		fragment = sysMsgFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int index)
	{
		if (index == 0) {
			fragment.deleteSelectedMsg();
		} else {
			fragment.tryLoadData();
		}
	}
	
}
