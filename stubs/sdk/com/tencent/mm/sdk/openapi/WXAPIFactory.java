// Stand-in for the old WeChat SDK's WXAPIFactory. Its API plays WeChat's part: a request is answered
// with success at once, and the answer reaches the app's <package>.wxapi.WXEntryActivity, as WeChat's does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			// Nothing is registered here, whereas the SDK's registerApp registers the app id with
			// WeChat.
			public boolean registerApp(String id) {
				return true;
			}

			// This is always true in this stub, whereas the SDK checks whether WeChat is installed
			// on the device.
			public boolean isWXAppInstalled() {
				return true;
			}

			/** A sign-in is answered with a code made from the app id and the request's state. */
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent().setClassName(context.getPackageName(),
						context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("wx.transaction", req.transaction);
				if (req instanceof SendAuth.Req) {
					String state = ((SendAuth.Req) req).state;
					intent.putExtra("wx.auth.state", state);
					intent.putExtra("wx.auth.code", "wxcode_" + appId + "_" + state);
				} else if (!(req instanceof SendMessageToWX.Req)) {
					return false;
				}
				context.startActivity(intent);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("wx.transaction")) {
					return false;
				}
				BaseResp resp;
				if (intent.hasExtra("wx.auth.code")) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra("wx.auth.code");
					auth.state = intent.getStringExtra("wx.auth.state");
					resp = auth;
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = 0;
				resp.transaction = intent.getStringExtra("wx.transaction");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
