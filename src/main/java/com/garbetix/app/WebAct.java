/*
 * Shows a web page in a WebView and offers reload, copy, open-externally and share actions from an
 * options dialog. start and startWithName put the "url" extra and an optional "name" extra, and
 * onCreate reads them into url and title. A non-empty title is needed for any sharing. Sharing
 * goes either straight to WeChat through the IWXAPI or through the Umeng social service after an
 * OAuth check. The destroyed flag is cleared in onCreate and set again in onDestroy, and the
 * asynchronous share and OAuth completion callbacks test it so they return early once the screen
 * is gone.
 */
package com.garbetix.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.frag.ShareDateDialog;
import com.garbetix.app.inter.OnItemClickListener;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.ClipboardManagerCompat;
import com.garbetix.app.util.StringUtils;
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
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.HashSet;
import java.util.Set;

@SuppressLint("SetJavaScriptEnabled") 
public class WebAct extends BaseSessionAct {

	/**
	 * Taken from the "url" extra; loaded at start and reused unchanged for reload, copy,
	 * open-externally and every share.
	 */
	String url;
	ProgressBar progressBar = null;
	WebView webView = null;
	
	/**
	 * Taken from the "name" extra; when null or empty, shareToWeChat, shareToOauthedMedia and
	 * showShareDialog all return without doing anything.
	 */
	private String title;
	private OptionListDialog optionDialog = null;
	private ShareDateDialog shareDialog = null;
	private UMSocialService shareService = null;
	/**
	 * Holds SHARE_MEDIA toString() names that have passed OAuth. Names are only added here, so
	 * each later share posts to every platform stored so far.
	 */
	Set<String> oauthedMedia = new HashSet<String>();
	
	/**
	 * Starts true, so callbacks that arrive before onCreate or after onDestroy are ignored.
	 */
	boolean destroyed = true;
	
	/**
	 * Appends the current time in milliseconds, so "webpage" becomes "webpage" followed by the
	 * millisecond digits; null yields the digits alone. It gives each WeChat request its own
	 * transaction string.
	 */
	private String withTimestamp(String str){
		if(str == null)
			return String.valueOf(System.currentTimeMillis());
		else
			return str + System.currentTimeMillis();
	}
	
	/**
	 * Direction 0 posts to the WeChat timeline, and any other value posts to a chat session. The
	 * page URL is sent with the title as both title and description.
	 */
	private void shareToWeChat(int direction){
		IWXAPI wxApi = MyApplication.getInstance().getWxApi();
		
		if(StringUtils.isEmpty(title))
			return;
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = title;
		Bitmap thumb = null;
		
		// Falls back to decoding the given resource id as the thumbnail.
		if(thumb == null)
			thumb = BitmapFactory.decodeResource(getResources(), 2130838059);
		
		// The thumbnail bytes are produced by BitmapUtil with a limit of 32 * 1024 = 32768 bytes.
		msg.thumbData = BitmapUtil.bitmapToBytesUnderLimit(thumb , 32 * 1024);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = withTimestamp("webpage");
		req.message = msg;
		req.scene = direction == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}
	
	public static void start(Activity activity, String url){
		Intent intent = new Intent(activity, WebAct.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
	
	/**
	 * Adding "name" sets the title bar text and makes sharing possible.
	 */
	public static void startWithName(Activity activity, String url, String name){
		Intent intent = new Intent(activity, WebAct.class);
		intent.putExtra("url", url);
		intent.putExtra("name", name);
		activity.startActivity(intent);
	}
	
	/**
	 * Creates the share service lazily on first use, with a Sina SSO handler. A platform
	 * UMInfoAgent already reports as authorised is recorded and shared to at once. Otherwise OAuth
	 * runs first, and sharing happens only from onComplete.
	 */
	private void oauthAndShare(SHARE_MEDIA media){
		String mediaName = media.toString();
		
		if(shareService == null){
			shareService = UMServiceFactory.getUMSocialService("com.garbetix.app", RequestType.SOCIAL);
			shareService.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		}
		
		if(UMInfoAgent.isOauthed(this, media)){
			oauthedMedia.add(mediaName);
			shareToOauthedMedia();
		} else {
			shareService.doOauthVerify(this, media, new SocializeListeners.UMAuthListener() {
				
				@Override
				public void onStart(SHARE_MEDIA platform) {					
				}
				
				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform) {
					AppUtils.showToast(getApplicationContext(), R.string.oauth_failed);
				}
				
				@Override
				public void onComplete(Bundle bundle, SHARE_MEDIA platform) {
					if(destroyed){
						return;
					}
					
					// Success needs a non-null bundle with a non-empty "uid"; anything else shows
					// the OAuth-failed toast.
					boolean isComplete = bundle != null && !TextUtils.isEmpty(bundle.getString("uid"));
					
					if(isComplete){
						String mediaName = platform.toString();
						oauthedMedia.add(mediaName);
						shareToOauthedMedia();
					} else {
						AppUtils.showToast(getApplicationContext(), R.string.oauth_failed);
					}
				}
				
				@Override
				public void onCancel(SHARE_MEDIA platform) {
					AppUtils.showToast(getApplicationContext(), R.string.oauth_cancled);
				}
			});
		}
	}
	
	/**
	 * Sets the title as share content and the url as website. It then posts directly to each
	 * stored platform that maps to QZONE, SINA or RENREN. With no stored platform it shows a toast
	 * asking for one.
	 */
	final void shareToOauthedMedia(){
		if(oauthedMedia.isEmpty()){
			AppUtils.showToast(this, R.string.str_choose_one_share_platform_at_least);
			return;
		}
			
		if(StringUtils.isEmpty(title))
			return;
		
		if(oauthedMedia == null || oauthedMedia.isEmpty())
			return;
		
		shareService.setShareContent(title);
		shareService.setAppWebSite(url);
		
		for(String name : oauthedMedia){
			// Converts the stored name back to its enum by comparing toString() values; unmatched
			// names are skipped.
			SHARE_MEDIA socialMedia = null;
			if(SHARE_MEDIA.QZONE.toString().equals(name)){
				socialMedia = SHARE_MEDIA.QZONE;
			} else if(SHARE_MEDIA.SINA.toString().equals(name)){
				socialMedia = SHARE_MEDIA.SINA;
			} else if(SHARE_MEDIA.RENREN.toString().equals(name)){
				socialMedia = SHARE_MEDIA.RENREN;
			}			
			
			if(socialMedia != null){
				shareService.directShare(this, socialMedia, new SocializeListeners.SnsPostListener() {
					
					@Override
					public void onStart() {
					}
					
					@Override
					public void onComplete(SHARE_MEDIA platform, int status, SocializeEntity entity) {
						if(destroyed){
							return;
						}
						
						// Status 200 picks the platform's success string and any other status its
						// failure string. For any other platform resId stays 0 and no toast
						// appears.
						int resId = 0;
						if(status == 200){
							if(SHARE_MEDIA.QZONE.equals(platform)){
								resId = R.string.share_note_qzone_success;
							} else if (SHARE_MEDIA.SINA.equals(platform)){
								resId = R.string.share_note_sina_success;
							} else if(SHARE_MEDIA.RENREN.equals(platform)){
								resId = R.string.share_note_renren_success;
							}
						} else {
							if(SHARE_MEDIA.QZONE.equals(platform)){
								resId = R.string.share_note_qzone_failed;
							} else if (SHARE_MEDIA.SINA.equals(platform)){
								resId = R.string.share_note_sina_failed;
							} else if(SHARE_MEDIA.RENREN.equals(platform)){
								resId = R.string.share_note_renren_failed;
							}
						}
						
						if(resId > 0)
							AppUtils.showToast(getApplicationContext(), resId);
					}
				});
			}
		}	
	}
	
	/**
	 * The dialog is built once, and the option array is chosen by whether title was set at that
	 * first call. Index 0 reloads, 1 copies the url, 2 opens it through AppUtils.openUrl, and 3
	 * opens the share dialog.
	 */
	public void showOptions(){
		if(optionDialog == null){
			int optionArray;
			if(!TextUtils.isEmpty(title)){
				optionArray = R.array.travel_theme_option;
			} else {
				optionArray = R.array.web_option;
			}
			
			optionDialog = new OptionListDialog(optionArray, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						// Loads the starting url, not whatever page the user has navigated to
						// since.
						webView.loadUrl(url);
						break;
					case 1:
						ClipboardManagerCompat.copyToClipboard(getApplicationContext(), url);
						break;
					case 2:
						AppUtils.openUrl(WebAct.this, url);
						break;
					case 3:
						showShareDialog();
						break;					
					default:
						break;
					}
				}
			});
		}
		
		showDialogFragment(optionDialog);
	}
	
	/**
	 * Index 0 runs OAuth then shares via SHARE_MEDIA.SINA, 1 shares to the WeChat timeline and 2
	 * to a WeChat session.
	 */
	void showShareDialog(){
		if(!TextUtils.isEmpty(title)){
			if(shareDialog == null){
				shareDialog = ShareDateDialog.newInstance(new OnItemClickListener() {
					@Override
					public void onItemClick(int index) {
						switch (index) {
						case 0:
							oauthAndShare(SHARE_MEDIA.SINA);
							break;
						case 1:
							shareToWeChat(0);
							break;
						case 2:
							shareToWeChat(1);
							break;
						default:
							break;
						}
					}
				}) ;
			}
			showDialogFragment(shareDialog);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back steps through WebView history first and leaves the screen only when there is none.
		if(webView.canGoBack())
			webView.goBack();
		else 
			super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Cleared before any dialog or OAuth callback can run, so completions after this point are
		// handled.
		destroyed = false;
		setContentView(2130903309);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		webView = (WebView) findViewById(R.id.wv_main);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				AppUtils.showCharSequenceToast(getApplicationContext(), "加载出错");
			}
			
		});
		
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("name");
		
		// The title bar text is changed only when a name was passed.
		if(!TextUtils.isEmpty(title)){
			TextView titleText = (TextView) findViewById(R.id.title_text);
			titleText.setText(title);
		}
		
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons route through this handler, inherited from BaseSessionAct.
		case R.id.more_button:
			showOptions();
			break;
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
	}	
}
