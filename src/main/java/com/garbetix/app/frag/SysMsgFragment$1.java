/*
 * Refresh listener for the message list. Each pull posts a task to the fragment's handler instead
 * of loading at once.
 */
package com.garbetix.app.frag;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

class SysMsgFragment$1 implements OnRefreshListener<ListView> {
		
	final SysMsgFragment fragment;

	SysMsgFragment$1(SysMsgFragment sysMsgFragment)
	{
		fragment = sysMsgFragment;
	}

	/**
	 * The 50 ms post lets onRefresh return before loadMessages(false) runs, and that method calls
	 * onRefreshComplete to end the pull state.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// load the next page shortly after the pull gesture
		fragment.handler.postDelayed(new SysMsgFragment$1$1(this), 50L);
	}
	
}
