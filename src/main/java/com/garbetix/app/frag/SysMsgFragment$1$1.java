/*
 * Task posted by the refresh listener; when it runs it appends the next page of messages.
 */
package com.garbetix.app.frag;

class SysMsgFragment$1$1 implements Runnable {
	
	final SysMsgFragment$1 outer;

	SysMsgFragment$1$1(SysMsgFragment$1 outer)
	{
		this.outer = outer;
	}

	@Override
	public void run()
	{
		outer.fragment.loadMessages(false);
	}
}
