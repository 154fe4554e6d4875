/*
 * Lets the user share a route or a travel note, either to social platforms, to WeChat or to a
 * friend in the app's chat. Both callMe variants put the object under "routeDetail", and only the
 * note variant adds the TYPE_SHARE_NOTE "type" extra. init uses that extra to pick the cast,
 * prefills the input box, builds shareUrl from the object's id and takes photoUrl from its image.
 * The platform buttons toggle entries in shareList through shareButtonSetting, which first runs
 * OAuth when a platform is not yet authorised. The done button then posts the text plus shareUrl
 * to every listed platform, and isDestroyed keeps late callbacks from touching the finished
 * activity.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.garbetix.app.model.ChatMsg;
import com.garbetix.app.model.Route;
import com.garbetix.app.model.SimpleNote;
import com.garbetix.app.model.TravelNote;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.StringUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享界面
 */
public class ShareAct extends BaseActivity {

	/**
	 * Toggle buttons whose selected state mirrors whether their platform's string is in shareList.
	 */
	private View btn_qzone,btn_sina,btn_renren;;

	/**
	 * Created on the first platform selection in shareButtonSetting, together with its SSO
	 * handlers, and null until then; onActivityResult needs it to deliver SSO results.
	 */
	private UMSocialService socialService = null;
	
	/**
	 * Holds SHARE_MEDIA.toString() values of chosen, authorised platforms, and doShare maps each
	 * back to a SHARE_MEDIA; shareButtonSetting removes an entry that is already present instead
	 * of adding it again.
	 */
	private List<String> shareList=new ArrayList<String>();
	
	/**
	 * Set only for route shares, while mNote is set only for note shares; the friends entry in
	 * onClick checks mRoute first.
	 */
	private Route mRoute=null;
	
	private EditText etInput;
	private TravelNote mNote=null;
	
	private String text;
	/**
	 * Built in init from the object's id, appended to the shared text in doShare and used as the
	 * WeChat page URL.
	 */
	private String shareUrl;
	private String photoUrl = null;
	/**
	 * Read from the "type" extra, defaulting to 0 when absent, which init treats as a route share.
	 */
	private int type;
	
	/**
	 * Any other "type" value makes init cast the extra to Route.
	 */
	public static final int TYPE_SHARE_NOTE = 17;

	/**
	 * 跳到分享路线界面
	 * @param act
	 * @param data
	 */
	public static void callMe(Activity act, Route data) {
		// No "type" extra is set here, so init takes the route branch.
		Intent intent = new Intent();
		intent.setClass(act, ShareAct.class);
		Bundle b=new Bundle();
		b.putSerializable("routeDetail", data);
        intent.putExtras(b);
		act.startActivity(intent);
	}

	/**
	 * 跳到分享游记界面
	 * @param act
	 * @param data
	 */
	public static void callMe(Activity act, TravelNote data) {
		Intent intent = new Intent();
		intent.setClass(act, ShareAct.class);
		Bundle b=new Bundle();
		// Same key as the route variant, so only the "type" extra below tells init which class to
		// cast to.
		b.putSerializable("routeDetail", data);
        intent.putExtras(b);
        intent.putExtra("type", TYPE_SHARE_NOTE);
		act.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		// Called after setContentView because it looks up views inside R.layout.share.
		init();
		// Cleared only after init, so callbacks arriving from now on may update views.
		isDestroyed = false;
	}

	/**
	 * Starts true, becomes false at the end of onCreate and true again in onDestroy; the OAuth and
	 * share completion callbacks check it before touching the UI or calling finish.
	 */
	private boolean isDestroyed = true;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroyed = true;
	}

	/**
	 * Requires a non-null "routeDetail" extra of the class that matches type, because getName is
	 * called on it straight away.
	 */
	private void init() {
		btn_qzone = findViewById(R.id.btn_write_qzone);
		btn_sina = findViewById(R.id.btn_write_weibo);
		btn_renren = findViewById(R.id.btn_write_renren);
		etInput = (EditText) findViewById(R.id.et_input);
		type = getIntent().getIntExtra("type", 0);
		if (type == TYPE_SHARE_NOTE) {
			mNote=(TravelNote)getIntent().getSerializableExtra("routeDetail");
			// The note name is formatted into the string resource; a blank result leaves the input
			// as the layout defines it.
			String content = getResources().getString(R.string.share_user_note_content, mNote.getName());
			if(StringUtils.isNotBlank(content)){
				etInput.setText(content);
				// Puts the cursor after the prefilled text so the user can keep typing.
				etInput.setSelection(content.length());
			}
			// The URL ends with the note id, so id 42 gives ".../noteOne/nid/42".
			shareUrl = "http://www.tripshare.example/user/noteOne/nid/"+mNote.getId();
			photoUrl = mNote.getImg();
		} else {
			mRoute=(Route)getIntent().getSerializableExtra("routeDetail");
			String content = getResources().getString(R.string.share_route_content, mRoute.getName());
			if(StringUtils.isNotBlank(content)){
				etInput.setText(content);
				etInput.setSelection(content.length());
			}
			shareUrl = "http://www.tripshare.example/route/lx/rid/"+mRoute.getId();
			photoUrl = mRoute.getImg();
		}
	}

	public void onClick(View v) {
		// Platform buttons only toggle a selection, the two WeChat buttons send at once with scene
		// 1 (friend chat) or 0 (timeline), and done posts to every selected platform.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_done:
			doShare();
			break;
		case R.id.btn_write_qzone:
			shareButtonSetting(SHARE_MEDIA.QZONE);
			break;
		case R.id.btn_write_weibo:
			shareButtonSetting(SHARE_MEDIA.SINA);
			break;
		case R.id.btn_write_renren:
			shareButtonSetting(SHARE_MEDIA.RENREN);
			break;
		case R.id.btn_write_wx:
			doShareByWx(1);
			break;
		case R.id.btn_write_wxpy:
			doShareByWx(0);
			break;
			case R.id.lay_share_friends:
				// Content type 6 carries the Route itself, while 7 carries a SimpleNote built from
				// the note.
				if(mRoute!=null){
					ChatMsg msg = ChatMsg.outcomingMsg();
					msg.setContentType(6);
					msg.setRoute(mRoute);
					ChooseFriendAct.start(this, msg);
				}else if(mNote!=null){
					ChatMsg msg = ChatMsg.outcomingMsg();
					msg.setContentType(7);
					msg.setTravelNote(SimpleNote.fromTravelNote(mNote));
					ChooseFriendAct.start(this, msg);
				}
				break;
		default:
			break;
		}
	}

	/**
	 * 分享到微信 type 0:分享朋友圈 1:分享给微信好友
	 * @param type
	 */
	private void doShareByWx(int type){
		final IWXAPI msgApi=MyApplication.getInstance().getWxApi();
		// Empty input returns silently, with no toast, unlike doShare.
		text = etInput.getText().toString();
		if(StringUtils.isEmpty(text)){
			return;
		}
		WXWebpageObject webpage=new WXWebpageObject();
		webpage.webpageUrl=shareUrl;
		WXMediaMessage msg=new WXMediaMessage(webpage);
		msg.title=text;
		msg.description=text;
			// The thumbnail is always the launcher icon, not photoUrl; bitmapToBytes encodes it
			// at quality 100.
			Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
			Bitmap thumbBmp=bmp;
			msg.thumbData= BitmapUtil.bitmapToBytes(thumbBmp, 100);
		SendMessageToWX.Req req=new SendMessageToWX.Req();
		req.transaction=buildTransaction("webpage");
		req.message=msg;
		// 0 selects the timeline; every other value, including 1, selects a chat session.
		req.scene=type==0?SendMessageToWX.Req.WXSceneTimeline:SendMessageToWX.Req.WXSceneSession;
		msgApi.sendReq(req);
	}
	
	/**
	 * 执行分享
	 */
	private void doShare() {
		// Checks run in order: no platform selected shows one toast, and empty text shows another;
		// posting happens only when both pass.
		if (shareList.isEmpty()) {
			AppUtils.showToast(this, R.string.str_choose_one_share_platform_at_least);
		} else {
			text = etInput.getText().toString();
			if(TextUtils.isEmpty(text)){
				AppUtils.showToast(getApplicationContext(), R.string.no_input);
			} else {
				if (shareList != null && !shareList.isEmpty()) {
					// Obtains the service from the factory under the same descriptor as
					// shareButtonSetting, then sets the content, site and optional image once
					// before all the per-platform posts.
					UMSocialService socialService = UMServiceFactory.getUMSocialService("com.garbetix.app", RequestType.SOCIAL);
			    	String content = new StringBuilder().append(text).append(shareUrl).toString();
			        socialService.setShareContent(content);
					
			        socialService.setAppWebSite(shareUrl);

					if (photoUrl != null) {
						UMImage uimg = new UMImage(this, photoUrl);
						socialService.setShareImage(uimg);
					}
					
					// Strings that match none of the three platforms are skipped; each match
					// starts its own directShare with its own listener, so results arrive
					// independently.
					for (String share : shareList) {
						SHARE_MEDIA shareM = null;

						if (SHARE_MEDIA.QZONE.toString().equals(share)) {
							shareM = SHARE_MEDIA.QZONE;
						} else if (SHARE_MEDIA.SINA.toString().equals(share)) {
							shareM = SHARE_MEDIA.SINA;
						} else if (SHARE_MEDIA.RENREN.toString().equals(share)) {
							shareM = SHARE_MEDIA.RENREN;
						}

						if (shareM != null) {
							socialService.directShare(this, shareM, new SocializeListeners.SnsPostListener() {

								@Override
								public void onStart() {

								}

								@Override
								public void onComplete(SHARE_MEDIA shareMedia, int rCode, SocializeEntity arg2) {
									if(!isDestroyed){
										int id = 0;
										// Result code 200 counts as success and finishes the
										// activity on the first successful platform; once
										// onDestroy has run, later callbacks see isDestroyed and
										// show nothing.
										if (rCode == 200) {
											if (SHARE_MEDIA.QZONE.equals(shareMedia)) {
												id = R.string.share_note_qzone_success;
											} else if (SHARE_MEDIA.SINA.equals(shareMedia)) {
												id = R.string.share_note_sina_success;
											} else if (SHARE_MEDIA.RENREN.equals(shareMedia)) {
												id = R.string.share_note_renren_success;
											}
											finish();
										} else {
											if (SHARE_MEDIA.QZONE.equals(shareMedia)) {
												id = R.string.share_note_qzone_failed;
											} else if (SHARE_MEDIA.SINA.equals(shareMedia)) {
												id = R.string.share_note_sina_failed;
											} else if (SHARE_MEDIA.RENREN.equals(shareMedia)) {
												id = R.string.share_note_renren_failed;
											}
										}
										// id stays 0 for a platform outside the three, so no toast
										// is shown.
										if (id > 0) {
											AppUtils.showToast(getApplicationContext(), id);
										}
									}
								}
							});
						}
					}
					
				}

			}
		}
	}
	
	/** 分享平台按钮状态处理 */
	private void shareButtonSetting(SHARE_MEDIA share) {
		// Deselecting needs no network; selecting either adds the platform at once when it is
		// already authorised or waits for the OAuth callback to add it.
		String shareStr = share.toString();
		if (shareList.contains(shareStr)) {
			shareList.remove(shareStr);
			if (SHARE_MEDIA.QZONE.equals(share)) {
				btn_qzone.setSelected(false);
			} else if (SHARE_MEDIA.SINA.equals(share)) {
				btn_sina.setSelected(false);
			} else if (SHARE_MEDIA.RENREN.equals(share)) {
				btn_renren.setSelected(false);
			}
		} else {
			// The QZone and Sina SSO handlers are registered once per activity, and
			// onActivityResult looks them up through this config.
			if (socialService == null) {
				socialService = UMServiceFactory.getUMSocialService("com.garbetix.app", RequestType.SOCIAL);
				
				//设置QQ空间、新浪微博的SSO授权
				QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this);
				socialService.getConfig().setQZoneSsoHandler(qZoneSsoHandler);
				
				SinaSsoHandler sinaSsoHandler = new SinaSsoHandler();
				socialService.getConfig().setSinaSsoHandler(sinaSsoHandler);
			}

			if (UMInfoAgent.isOauthed(this, share)) {
				shareList.add(share.toString());
				if (SHARE_MEDIA.QZONE.equals(share)) {
					btn_qzone.setSelected(true);
				} else if (SHARE_MEDIA.SINA.equals(share)) {
					btn_sina.setSelected(true);
				} else if (SHARE_MEDIA.RENREN.equals(share)) {
					btn_renren.setSelected(true);
				} 
			} else {
				socialService.doOauthVerify(this, share, new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA platform) {

					}

					@Override
					public void onError(SocializeException e, SHARE_MEDIA platform) {
						AppUtils.showToast(getApplicationContext(), R.string.oauth_failed);
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						if(!isDestroyed){
							
							boolean result = false;
							
							// Authorisation counts as successful only when the returned bundle has
							// a non-empty "uid"; a null bundle or a missing uid shows the failure
							// toast.
							if (value != null) {
								String uid = value.getString("uid");
								if (!TextUtils.isEmpty(uid)) {
									result = true;
								}
							}
							
							
							if (result) {
								AppUtils.showToast(getApplicationContext(), R.string.oauth_success);
								shareList.add(share.toString());
								if (SHARE_MEDIA.QZONE.equals(share)) {
									btn_qzone.setSelected(true);
								} else if (SHARE_MEDIA.SINA.equals(share)) {
									btn_sina.setSelected(true);
								} else if (SHARE_MEDIA.RENREN.equals(share)) {
									btn_renren.setSelected(true);
								} 
							} else {
								AppUtils.showToast(getApplicationContext(), R.string.oauth_failed);
							}
							
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						AppUtils.showToast(getApplicationContext(), R.string.oauth_cancled);
					}
				});
			}
		}
	}

	/**
	 * Passes the result to the SSO handler registered for requestCode so a QZone or Sina SSO login
	 * can finish; before socialService exists it does nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(socialService != null) {
			UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode) ;
			if(ssoHandler != null){
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}
	
	private String buildTransaction(final String type) {
		// A null type gives only the millisecond timestamp; "webpage" gives "webpage" followed by
		// that timestamp.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
