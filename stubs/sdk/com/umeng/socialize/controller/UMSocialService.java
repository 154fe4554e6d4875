// Stand-in for Umeng social's UMSocialService: sign-in answers with a uid and token made from the
// platform and the app; a share succeeds. Callbacks come on the main thread, as the SDK's do.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity;
	private String shareContent;
	private String appWebSite;
	private UMImage shareImage;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setAppWebSite(String url) {
		appWebSite = url;
	}

	public void setShareImage(UMImage image) {
		shareImage = image;
	}

	/** Signs in: the uid is the platform and the app's package, the token follows from the uid. */
	public void doOauthVerify(final Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		final String uid = platform.name().toLowerCase() + "_" + Integer.toHexString(context.getPackageName().hashCode());
		final String token = "token_" + uid;
		UMInfoAgent.prefs(context).edit().putString(platform.name(), uid + "," + token).commit();
		handler.post(new Runnable() {
			public void run() {
				// This stub never calls onError or onCancel, whereas the SDK does when sign-in
				// fails or the user backs out.
				listener.onStart(platform);
				Bundle value = new Bundle();
				value.putString("uid", uid);
				value.putString("access_token", token);
				// The lifetime is a fixed number of seconds here, whereas the SDK passes on what
				// the platform returned.
				value.putString("expires_in", "7776000");
				listener.onComplete(value, platform);
			}
		});
	}

	/** The signed-in uid and token (status 200), or status 40000 when the platform is not signed in. */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		String saved = UMInfoAgent.prefs(context).getString(platform.name(), null);
		final Map<String, Object> info = saved == null ? null : new HashMap<String, Object>();
		if (info != null) {
			// Only uid and access_token are given here, whereas the SDK's info also carries the
			// user's profile from the platform.
			info.put("uid", saved.split(",")[0]);
			info.put("access_token", saved.split(",")[1]);
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(info == null ? 40000 : 200, info);
			}
		});
	}

	/** Shares the content set before; it always succeeds (status 200). */
	public void directShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		handler.post(new Runnable() {
			public void run() {
				listener.onStart();
				listener.onComplete(platform, 200, entity);
			}
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
		UMInfoAgent.prefs(context).edit().remove(platform.name()).commit();
		if (listener != null) {
			handler.post(new Runnable() {
				public void run() {
					listener.onStart();
					listener.onComplete(200, entity);
				}
			});
		}
	}
}
