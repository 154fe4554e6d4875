/*
 * Base for the app's screens: it wraps dialog fragments, local broadcasts and Volley requests, and
 * adds photo sharing, photo download and daily check-in. Requests go to the MyApplication queue
 * under tags recorded in requestTags, and onDestroy cancels every recorded tag. showShareDialog
 * first fills the shared fields expandMedia, shareUrl, shareContent, shareTitle and imageUrl. The
 * share dialog's item clicks then read those fields, whether the item shares to WeChat, shares
 * through the Umeng service, copies the link or downloads the photos. Check-in shows a dialog,
 * posts the user key, and on success records the check-in in the local database.
 */
package com.garbetix.app;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.CheckInDialog;
import com.garbetix.app.frag.LoadingDialog;
import com.garbetix.app.frag.ShareExpandPhotoDialog;
import com.garbetix.app.inter.OnItemClickListener;
import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.Links;
import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.preference.NoticePreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.ClipboardManagerCompat;
import com.garbetix.app.util.StringUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public abstract class BaseActivity extends SwipeBackActivity {

	/**
	 * Always BaseActivity's own name, even in subclasses, so request tags and the loading-dialog
	 * tag share one prefix across all screens.
	 */
	private final String canonicalName = BaseActivity.class.getCanonicalName();
	/**
	 * Separate from the "dialog" tag used by showDialogFragment(DialogFragment), so the loading
	 * dialog can sit over a share or check-in dialog without removing it.
	 */
	private final String loadingDialogTag = canonicalName + "LoadingDialog";

	private LoadingDialog loadingDialog = null;
	/**
	 * 记录下已添加的所有请求的tag,在销毁Activity时取消这些请求
	 */
	private Set<String> requestTags = new HashSet<String>();
	/**
	 * Per-instance counter for default request tags; it only grows and starts again at zero in
	 * each new activity instance.
	 */
	private int requestCounter = 0;

	/**
	 * Appends the current millisecond count, so two calls in the same millisecond return the same
	 * string.
	 */
	private String makeUniqueTag(String baseStr) {
		if (baseStr == null) {
			return String.valueOf(System.currentTimeMillis());
		}
		return baseStr + System.currentTimeMillis();
	}

	public IWXAPI getWxApi() {
		return ((MyApplication) this.getApplication()).getWxApi();
	}

	public void unregisterAppReceiver(BroadcastReceiver receiver) {
		AppUtils.unregisterLocalReceiver(this.getApplicationContext(), receiver);
	}

	public void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		AppUtils.registerLocalReceiver(this.getApplicationContext(), receiver, filter);
	}

	/**
	 * Despite its name, this sends a local broadcast through the application context and does not
	 * start an activity.
	 */
	public void startIntent(Intent intent) {
		AppUtils.sendLocalBroadcast(this.getApplicationContext(), intent);
	}

	/**
	 * The single LoadingDialog instance is reused, and showDialogFragment skips it if it is
	 * already added, so repeated calls show one dialog.
	 */
	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog();
		}
		showDialogFragment(loadingDialog, loadingDialogTag);
	}

	public void showLoadingDialogNotCancelable() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog();
		}
		// Cancelable is set on the shared instance and is never set back to true, so later
		// showLoadingDialog calls also show a dialog that cannot be cancelled.
		loadingDialog.setCancelable(false);
		showDialogFragment(loadingDialog, loadingDialogTag);
	}

	public void dismissLoadingDialog() {
		dismissDialogFragment(loadingDialog);
	}

	/* The older names of the loading dialog and broadcast calls, which many screens still use. */
	public void showLoading() {
		showLoadingDialog();
	}

	public void hideLoading() {
		dismissLoadingDialog();
	}

	public void showProgress() {
		showLoadingDialog();
	}

	public void dismissProgress() {
		dismissLoadingDialog();
	}

	public void showProgressDialog() {
		showLoadingDialog();
	}

	public void dismissProgressDialog() {
		dismissLoadingDialog();
	}

	public void broadcast(Intent intent) {
		startIntent(intent);
	}

	/**
	 * Whether this screen needs a signed-in user: on resume without one it opens the login screen
	 * and closes. BaseSessionAct turns it on.
	 */
	private boolean loginRequired = false;

	public void setLoginRequired(boolean required) {
		loginRequired = required;
	}

	public void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Removes the fragment with commitAllowingStateLoss, so it does not throw after the state is
	 * saved. A null fragment, or a screen that is finishing, makes this a no-op.
	 */
	public void dismissDialogFragment(DialogFragment frag) {
		if ((frag != null) && !isFinishing()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.remove(frag);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * 显示dialog
	 * 
	 * @param frag
	 *            需要显示的dialogFragment
	 */
	public void showDialogFragment(DialogFragment frag) {
		// The isAdded check stops the same fragment from being added twice. Whatever fragment
		// already holds the fixed "dialog" tag is removed first, so the share and check-in dialogs
		// replace each other.
		if (!isFinishing() && !frag.isAdded()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

			Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
			if (prev != null) {
				ft.remove(prev);
			}
			ft.add(frag, "dialog");
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * 显示dialog
	 * 
	 * @param frag
	 *            需要显示的dialogFragment
	 */
	public void showDialogFragment(DialogFragment frag, String tag) {
		// Same as the one-argument version, but only a fragment holding the given tag is replaced.
		if (!isFinishing() && !frag.isAdded()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag(tag);
			if (prev != null) {
				ft.remove(prev);
			}
			ft.add(frag, tag);
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * 添加请求(MyApplication的RequestQueue)
	 * 
	 * @param req
	 *            请求
	 */
	public <T> void addRequest(Request<T> req) {
		// Builds the default tag from the prefix and a pre-incremented counter: the first call
		// gives "com.garbetix.app.BaseActivity1", then "...2", and so on.
		this.addRequest(req, canonicalName + String.valueOf(++requestCounter));
	}

	/**
	 * 添加请求(MyApplication的RequestQueue)
	 * 
	 * @param req
	 *            请求
	 * @param tag
	 *            请求标识
	 */
	public <T> void addRequest(Request<T> req, String tag) {
		Application app = this.getApplication();
		// If the application is not MyApplication, the request is neither queued nor recorded.
		if (app instanceof MyApplication) {
			// Empty or null tags are passed to the queue but not recorded, so onDestroy does not
			// cancel those requests.
			if (!TextUtils.isEmpty(tag)) {
				requestTags.add(tag);
			}
			((MyApplication) app).addToRequestQueue(req, tag);
		}
	}

	/**
	 * 取消请求(MyApplication的RequestQueue)
	 * 
	 * @param tag
	 *            请求标识
	 */
	public void cancelRequest(Object tag) {
		Application app = this.getApplication();
		if (app instanceof MyApplication) {
			((MyApplication) app).cancelRequests(tag);
		}
	}

	private void cancelRequests() {
		// requestTags is never cleared, so each tag ever added here is cancelled once on destroy.
		for (String tag : requestTags) {
			this.cancelRequest(tag);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, cancelling any request still pending for this screen so its
		// listeners do not touch a destroyed activity.
		this.cancelRequests();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		afterSetContentView();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		afterSetContentView();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		afterSetContentView();
	}

	private void afterSetContentView() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, not only on creation, so a user who signs out elsewhere is sent
		// out of this screen on return.
		if (loginRequired && !UserPreference.checkLogin(this)) finish();
	}

	/**
	 * Shared click handler: the top_nav_left view closes the screen, and other ids do nothing
	 * here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_nav_left: {
			finish();
		}
			break;
		}
	}

	/* ----------------------分享相关start------------------------ */
	private ShareExpandPhotoDialog shareDialog = null;
	ExpandMedia expandMedia = null;

	public void showShareDialog(ExpandMedia expandMedia) {
		this.expandMedia = expandMedia;
		// When the media has no links, shareUrl keeps the value set by an earlier call.
		if (this.expandMedia != null && this.expandMedia.getLinks() != null && !this.expandMedia.getLinks().isEmpty()) {
			shareUrl = this.expandMedia.getLinks().get(0).getHref();
		}
		String username = expandMedia.getUser().getUsername();
		// shareContent is built from the share_photo_content string with the username and URL
		// filled in. The WeChat and Umeng paths both return without sharing when it is empty.
		shareContent = this.getResources().getString(R.string.share_photo_content, username, shareUrl);
		if (TextUtils.isEmpty(expandMedia.getText())) {
			shareTitle = username;
		} else {
			shareTitle = expandMedia.getText();
		}
		imageUrl = expandMedia.getUser().getSmall_img();
		// The dialog and its listener are built once. The listener reads the shared fields at
		// click time, so it always uses the media from the latest showShareDialog call.
		if (shareDialog == null) {
			shareDialog = ShareExpandPhotoDialog.newInstance(new OnItemClickListener() {

				@Override
				public void onItemClick(int position) {
					// Positions map to items in ShareExpandPhotoDialog: 0 Sina, 1 WeChat moments,
					// 2 WeChat chat, 3 QZone, 4 download, 5 copy the first link.
					switch (position) {
					case 0: {
						shareViaPlatform(SHARE_MEDIA.SINA);
					}
						break;
					case 1: {
						// 朋友圈
						shareToWeChat(0);
					}
						break;
					case 2: {
						// 聊天界面
						shareToWeChat(1);
					}
						break;
					case 3: {
						shareViaPlatform(SHARE_MEDIA.QZONE);
					}
						break;
					case 4: {
						downloadPhotos();
					}
						break;
					case 5: {
						ExpandMedia media = BaseActivity.this.expandMedia;
						if (media != null && media.getLinks() != null && !media.getLinks().isEmpty()) {
							Links linkModel = media.getLinks().get(0);
							ClipboardManagerCompat.copyText(BaseActivity.this, linkModel.getHref());
						}
					}
						break;
					}
				}
			});
		}

		this.showDialogFragment(shareDialog);
	}

	private UMSocialService socialService = null;
	Set<String> selectedMedia = new HashSet<String>();

	private void shareViaPlatform(SHARE_MEDIA targetMedia) {
		final String tMediaName = targetMedia.toString();
		// The Umeng service is created on first use, with a Sina SSO handler. onActivityResult
		// depends on this object to forward the SSO result.
		if (socialService == null) {
			socialService = UMServiceFactory.getUMSocialService("com.garbetix.app", RequestType.SOCIAL);
			SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
			socialService.getConfig().setSinaSsoHandler(sinaSsoHandler);
		}
		// Already-authorized platforms share at once; otherwise OAuth runs first, and sharing
		// follows only when the result bundle carries a non-empty "uid".
		if (UMInfoAgent.isOauthed(this, targetMedia)) {
			selectedMedia.add(tMediaName);
			shareToSelected();
		} else {
			socialService.doOauthVerify(BaseActivity.this, targetMedia, new SocializeListeners.UMAuthListener() {

				@Override
				public void onStart(SHARE_MEDIA platform) {
				}

				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
					AppUtils.showToast(getApplicationContext(), R.string.share_photo_error);
				}

				@Override
				public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
					// The callback can arrive after the screen is closing, so no further share or
					// toast is started then.
					if (isFinishing()) {
						return;
					}
					boolean success = (bundle != null && !TextUtils.isEmpty(bundle.getString("uid")));
					if (success) {
						// Stores the platform's string form, which shareToSelected maps back to
						// the enum.
						selectedMedia.add(platform.toString());
						shareToSelected();
					} else {
						AppUtils.showToast(getApplicationContext(), R.string.share_photo_error);
					}
				}

				@Override
				public void onCancel(SHARE_MEDIA platform) {
					AppUtils.showToast(getApplicationContext(), R.string.share_photo_cancel);
				}
			});
		}
	}

	private String shareContent;
	private String shareUrl;
	private String shareTitle;
	private String imageUrl = null;

	private void shareToWeChat(int linkType) {

		IWXAPI wxApi = MyApplication.getInstance().getWxApi();
		// Nothing is sent when showShareDialog has not filled shareContent.
		if (StringUtils.isEmpty(shareContent)) {
			return;
		}

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		msg.description = shareContent;

		Bitmap bmp = null;
		// Uses the cached copy of the user's small image when AsyncImage has one on disk;
		// otherwise it falls back to the app icon, so the thumbnail is never null.
		if (!TextUtils.isEmpty(imageUrl)) {
			String filePath = AsyncImage.getCachedFilePath(this.getApplicationContext(), imageUrl);
			if (!TextUtils.isEmpty(filePath)) {
				bmp = BitmapFactory.decodeFile(filePath);
			}
		}
		if (bmp == null) {
			bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon);
		}

		// The thumbnail bytes are kept under 32 * 1024 = 32768 bytes before being set on the
		// message.
		msg.thumbData = BitmapUtil.bitmapToBytesUnderLimit(bmp, 32 * 1024);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A transaction id such as "webpage" plus the current millisecond count; the response from
		// WeChat is matched to the request by this id.
		req.transaction = makeUniqueTag("webpage");
		req.message = msg;
		// 场景: 1 朋友圈, 0 聊天界面
		req.scene = (linkType == 0) ? 1 : 0;
		// Sent through MyApplication's shared WeChat API rather than getWxApi(), though both read
		// it from the application object.
		wxApi.sendReq(req);
	}

	private void shareToSelected() {
		// Platforms are never removed from selectedMedia here, so a later share also goes to every
		// platform added by earlier shares.
		if (selectedMedia.isEmpty()) {
			AppUtils.showToast(this, R.string.share_select_empty_error);
		} else if (!StringUtils.isEmpty(shareContent) && (selectedMedia != null) && !selectedMedia.isEmpty()) {
			// Text, site URL and image are set on the shared service before the loop, so each
			// platform gets the same content.
			socialService.setShareContent(shareContent);
			socialService.setAppWebSite(shareUrl);

			Bitmap sharedBitmap = null;
			// Same image choice as the WeChat path: the cached small image if found, else the app
			// icon.
			if (!TextUtils.isEmpty(imageUrl)) {
				String filePath = AsyncImage.getCachedFilePath(this.getApplicationContext(), imageUrl);
				if (!TextUtils.isEmpty(filePath)) {
					sharedBitmap = AsyncImage.getFileBitmap(filePath);
				}
			}
			if (sharedBitmap == null) {
				sharedBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon);
			}
			UMImage localImage = new UMImage(this, sharedBitmap);
			socialService.setShareImage(localImage);

			// Only the QZone, Sina and Renren names map to a platform; any other name is skipped
			// without a message.
			for (String mediaName : selectedMedia) {
				SHARE_MEDIA mediaType = null;
				if (SHARE_MEDIA.QZONE.toString().equals(mediaName)) {
					mediaType = SHARE_MEDIA.QZONE;
				} else if (SHARE_MEDIA.SINA.toString().equals(mediaName)) {
					mediaType = SHARE_MEDIA.SINA;
				} else if (SHARE_MEDIA.RENREN.toString().equals(mediaName)) {
					mediaType = SHARE_MEDIA.RENREN;
				}
				if (mediaType != null) {
					socialService.directShare(this, mediaType, new SocializeListeners.SnsPostListener() {

						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(SHARE_MEDIA mediaPlatform, int code, SocializeEntity entity) {
							if (isFinishing()) {
								return;
							}
							// Zero means no toast: a platform outside the three known ones leaves
							// it at zero.
							int toastStringId = 0;
							// Code 200 counts as success; any other code shows that platform's
							// failure message.
							if (code == 200) {
								if (SHARE_MEDIA.QZONE.equals(mediaPlatform)) {
									toastStringId = R.string.share_success_qq;
								} else if (SHARE_MEDIA.SINA.equals(mediaPlatform)) {
									toastStringId = R.string.share_success_sina;
								} else if (SHARE_MEDIA.RENREN.equals(mediaPlatform)) {
									toastStringId = R.string.share_success_renren;
								}
							} else {
								if (SHARE_MEDIA.QZONE.equals(mediaPlatform)) {
									toastStringId = R.string.share_failed_qq;
								} else if (SHARE_MEDIA.SINA.equals(mediaPlatform)) {
									toastStringId = R.string.share_failed_sina;
								} else if (SHARE_MEDIA.RENREN.equals(mediaPlatform)) {
									toastStringId = R.string.share_failed_renren;
								}
							}
							if (toastStringId > 0) {
								AppUtils.showToast(getApplicationContext(), toastStringId);
							}
						}
					});
				}
			}
		}
	}

	private void downloadPhotos() {
		if (expandMedia != null) {
			List<NestedPhoto> photos = expandMedia.getPhotos();
			if (photos != null && !photos.isEmpty()) {
				// One download is queued per nested photo, each from that photo's image URL.
				DownloadManager downloadManager = (DownloadManager) this.getSystemService(DOWNLOAD_SERVICE);
				for (NestedPhoto photo : photos) {
					DownloadManager.Request request = new DownloadManager.Request(Uri.parse(photo.getImg()));
					// allowScanningByMediaScanner and setNotificationVisibility exist only from
					// Honeycomb on, so older devices download without the completion notification.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						request.allowScanningByMediaScanner();
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					}
					request.setMimeType("image/*");
					// Files go to the public Downloads folder named by the current millisecond
					// count plus ".jpg"; photos queued in the same millisecond get the same name.
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, System.currentTimeMillis() + ".jpg");
					downloadManager.enqueue(request);
				}
			}
		}
	}

	/* ----------------------分享相关end------------------------ */
	CheckInDialog checkInDialog = null;

	public void showCheckInDialog(boolean force) {
		// force skips every check. Otherwise the dialog shows only when the "checkin_setting"
		// notice is on, a user is logged in, and the local database has no check-in for that user
		// at the current time.
		if (!force) {
			if (!NoticePreference.isNoticeEnabled(this.getApplicationContext(), "checkin_setting")
					|| !UserPreference.isLoggedIn(this.getApplicationContext())) {
				return;
			}
			int userId = UserPreference.getUserId(this.getApplicationContext());
			DBManager dbManager = DBManager.getInstance(this.getApplicationContext());
			if (dbManager.hasCheckIn(userId, System.currentTimeMillis())) {
				return;
			}
		}

		// Built once; its listener calls checkIn, which later calls onCheckedIn on this same
		// instance.
		if (checkInDialog == null) {
			checkInDialog = CheckInDialog.newInstance(new CheckInDialog.Listener() {
				@Override
				public void onCheckIn() {
					checkIn();
				}
			});
		}
		this.showDialogFragment(checkInDialog);
	}

	private void checkIn() {
		// The loading dialog is dismissed in both the success and error listeners.
		this.showLoadingDialog();
		String userKey = UserPreference.getUserKey(this.getApplicationContext());
		BasicDataRequest<Object> request = new BasicDataRequest<Object>(Request.Method.POST, APPConstant.URL_CHECK_IN, Object.class, new CodeListener<Object>() {

			@Override
			public void onCodeResponse(int code, String message, Object data) {
				dismissLoadingDialog();
				// The check-in is recorded locally, confirmed by toast and passed to the dialog
				// only when handleResponseStatus accepts the code.
				if (AppUtils.handleResponseStatus(getApplicationContext(), code, message)) {
					int userId = UserPreference.getUserId(getApplicationContext());
					long checkInTimeStamp = System.currentTimeMillis();
					DBManager.getInstance(getApplicationContext()).addCheckIn(userId, checkInTimeStamp);
					AppUtils.showToast(getApplicationContext(), R.string.user_check_in_success);
					checkInDialog.onCheckedIn();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				BaseActivity.this.dismissLoadingDialog();
				AppUtils.showGenericError(getApplicationContext());
			}
		});
		// The server identifies the user by the stored user key, sent as the "ak" parameter.
		request.addRequestParamters("ak", userKey);
		// A fixed tag, so all check-in requests from this screen share one entry in requestTags
		// and are cancelled together on destroy.
		this.addRequest(request, canonicalName + "checkInRequest");
	}

	@Override
	public void b(boolean isDrag) {
		super.b(isDrag);
	}

	/* 友盟 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Umeng SSO login returns through this result, so it is passed to the handler registered
		// for the request code. Before the service exists there is nothing to forward.
		super.onActivityResult(requestCode, resultCode, data);
		if (socialService != null) {
			UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}
}
