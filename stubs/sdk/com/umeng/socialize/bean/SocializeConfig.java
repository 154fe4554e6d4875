// Stand-in for Umeng social's SocializeConfig: the SSO handlers of a service.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
	// The stand-in signs in without starting a platform app, so no activity result ever belongs to
	// a handler: they are accepted and none is handed back.
	public void setSinaSsoHandler(SinaSsoHandler handler) {
	}

	public void setQZoneSsoHandler(QZoneSsoHandler handler) {
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
