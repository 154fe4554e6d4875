// Stand-in for Umeng social's UMSsoHandler: takes the activity result of a platform's sign-in app.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {
	/** No platform app is started by the stand-in, so there is nothing to take. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
