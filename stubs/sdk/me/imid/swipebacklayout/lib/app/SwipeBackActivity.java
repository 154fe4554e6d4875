// Stand-in for SwipeBackLayout's SwipeBackActivity: a plain FragmentActivity; there is no swipe-to-close gesture.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

public class SwipeBackActivity extends FragmentActivity {
	/** Without the gesture there is nothing to switch. */
	public void setSwipeBackEnabled(boolean enabled) {
	}

	/** Hook told when a swipe-back drag starts (true) or ends; without the gesture it is never called here. */
	public void b(boolean isDrag) {
	}
}
