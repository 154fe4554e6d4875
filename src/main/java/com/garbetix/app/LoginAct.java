/*
 * Runs the login screen, which supports account/password login and third-party login through
 * QZone, Sina Weibo or WeChat, and sends every path to the same server login endpoint. `loginType`
 * records the chosen method and is sent as the `type` parameter. For third-party logins, `openId`
 * and `accessToken` carry the platform identity between asynchronous callbacks. When the server
 * reports no linked account, the platform profile is fetched and passed to third-party
 * registration. Otherwise `completeLogin` persists the user and opens the main tabs. The
 * `destroyed` flag makes late callbacks do nothing once the activity has gone.
 */
package com.garbetix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.model.User;
import com.garbetix.app.model.UserData;
import com.garbetix.app.oauth.RenRenResponse;
import com.garbetix.app.oauth.RenRenUser.Image;
import com.garbetix.app.oauth.RenRenUser.Sex;
import com.garbetix.app.oauth.SinaUser;
import com.garbetix.app.oauth.TencentUser;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.CheckInDataTask;
import com.garbetix.app.task.MyFriendTask;
import com.garbetix.app.task.MyGroupTaskV2;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CodeListener;
import com.garbetix.app.volley.UserResponse;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

public class LoginAct extends BaseActivity implements OnEditorActionListener
{
	/**
	 * Read only by `checkIn`; both input fields are bound in `onCreate`, so `checkIn` must not run
	 * before it.
	 */
	private EditText accountInput = null;
	private EditText passwordInput = null;
	/**
	 * Set before each login attempt: 0 password, 1 QZone, 2 Sina, 5 WeChat, with 3 handled only in
	 * `downloadPhotos`. It is read later by asynchronous callbacks, so a new tap changes how a
	 * pending response is routed.
	 */
	int loginType = 0;
	/**
	 * Filled only from the WeChat token response and read by `shareToSelected`.
	 */
	String accessToken = null;
	/**
	 * Set by the WeChat token response or by `downloadPhotos`. `goThirdRegister` and the profile
	 * loaders read it, so it must be set before they run.
	 */
	String openId = null;
	/**
	 * Created lazily by the first `shareViaPlatform` call. `downloadPhotos` and `onActivityResult`
	 * rely on it, and the latter checks it for null.
	 */
	private UMSocialService socialService2 = null;

	/**
	 * Starts true and turns false only in `onCreate`, so callbacks arriving before creation or
	 * after `onDestroy` are ignored.
	 */
	boolean destroyed = true;
	/**
	 * `FLAG_ACTIVITY_NEW_TASK` lets this be started from a non-activity context such as the
	 * application context.
	 */
	static public void start(Context context){
		Intent intent = new Intent(context,LoginAct.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Pairs Umeng session tracking with the activity lifecycle, together with `onResume`.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Runs platform OAuth rather than sharing. If the platform is already authorised, it reads the
	 * stored profile uid. Otherwise it starts authorisation and reads the uid from the result
	 * bundle. Either way the uid goes to `makeUniqueTag`.
	 */
	private void shareViaPlatform(SHARE_MEDIA platform)
	{
		// The SSO handlers are registered once per activity instance. `onActivityResult` later
		// finds them by request code.
		if(socialService2==null){
			socialService2 = UMServiceFactory.getUMSocialService("com.garbetix.app",RequestType.SOCIAL);
			socialService2.getConfig().setQZoneSsoHandler(new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY"));
			socialService2.getConfig().setSinaSsoHandler(new SinaSsoHandler());
		}
		
		// Already authorised, so no login UI is needed and the uid comes from the cached platform
		// info.
		if(UMInfoAgent.isOauthed(this, platform)){
			socialService2.getPlatformInfo(this, platform, new UMDataListener() {
				
				@Override
				public void onStart()
				{
				}
				
				@Override
				public void onComplete(int status, Map<String, Object> info)
				{
					if (!destroyed)
					{
						// Only status 200 with a non-null map counts as success. A 200 with null
						// info shows the same failure toast as an error status.
						if (status == 200 && info != null)
						{
							// `String.valueOf` turns a missing uid into the text "null" rather
							// than failing, and that text is still sent to the server.
							String openId = String.valueOf(info.get("uid"));
							makeUniqueTag(openId);
						} else
						{
							AppUtils.showToast(getApplicationContext(), R.string.get_user_info_failed);
						}
					}
				}
			});
		}else{
			// No stored authorisation, so this opens the platform's login flow. Its result comes
			// back through `onActivityResult` into the SSO handler.
			socialService2.doOauthVerify(this, platform, new UMAuthListener() {
				
				@Override
				public void onStart(SHARE_MEDIA platform)
				{
				}
				
				@Override
				public void onError(SocializeException e, SHARE_MEDIA platform)
				{
					
					AppUtils.showToast(getApplicationContext(), R.string.auth_failed);
				}
				
				@Override
				public void onComplete(Bundle value, SHARE_MEDIA platform)
				{
					// An empty or missing uid counts as failure. For example, a bundle without
					// `uid` gives a null string, `isEmpty` is true, and the auth-failed toast
					// appears.
					if (!destroyed)
					{
						boolean success = false;
						if (value != null)
						{
							String openId = value.getString("uid");
							if (!TextUtils.isEmpty(openId))
							{
								success = true;
								makeUniqueTag(openId);
							}
						}
						if (success)
						{
							AppUtils.showToast(getApplicationContext(), R.string.auth_success);
						} else
						{
							AppUtils.showToast(getApplicationContext(), R.string.auth_failed);
						}
					}
				}
				
				@Override
				public void onCancel(SHARE_MEDIA platform)
				{
					AppUtils.showToast(getApplicationContext(), R.string.auth_canceled);
				}
			});
		}

	}
	
	/**
	 * Validates the account and then the password, stopping at the first empty one with its own
	 * toast. It then posts `type`, `account` and the MD5 of the password to the login URL.
	 */
	private void checkIn(){
		final String account = accountInput.getText().toString();
		if(TextUtils.isEmpty(account)){
			AppUtils.showToast(getApplicationContext(), R.string.error_msg_username_empty);
			return;
		}
		
		String passwordStr = passwordInput.getText().toString();
		if(TextUtils.isEmpty(passwordStr)){
			AppUtils.showToast(getApplicationContext(), R.string.error_msg_password_empty);
			return;
		}
		
		// Only the hash is sent, so the server must compare MD5 digests and never sees the plain
		// text.
		final String password = AppUtils.md5(passwordStr);
		showLoadingDialog();
		BasicRequest<?> request = new BasicRequest<UserResponse>(
				Method.POST, APPConstant.URL_LOGIN, UserResponse.class, new Listener<UserResponse>()
				{
					@Override
					public void onResponse(UserResponse resp)
					{
						dismissLoadingDialog();
						// `handleResponse` decides whether `resp` counts as success, and only then
						// are the data and user read from it.
						if (AppUtils.handleResponse(getApplicationContext(), resp))
						{
							User user = resp.getData().getUser();
							completeLogin(user);
						}
					}
				}, new ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
					}
				});
		request.addRequestParamters("type", String.valueOf(loginType));
		request.addRequestParamters("account", account);
		request.addRequestParamters("password", password);

		// Tagging with the class name plus a suffix groups this request under this activity in the
		// request queue.
		addRequest(request, className+"checkLogin");
	}

	/**
	 * Marks the attempt as Sina (type 2) and starts Sina authorisation.
	 */
	private void sinaLogin()
	{
		loginType = 2;
		
		shareViaPlatform(SHARE_MEDIA.SINA);
	}

	/**
	 * Prefix for request tags. It is an instance field, so it is set before any method can build a
	 * tag.
	 */
	private final String className = LoginAct.class.getName();

	/**
	 * Starts QZone login: sets type 1 and authorises via `SHARE_MEDIA.QZONE`.
	 */
	void afterSetContentView()
	{
		loginType = 1;

		shareViaPlatform(SHARE_MEDIA.QZONE);
	}

	/**
	 * Every login button sets `loginType` before starting its flow. The password button and the
	 * keyboard action both use type 0.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left_btn:
			finish();
			break;
		case R.id.qq_layout:
			afterSetContentView();
			break;

		case R.id.sina_layout:
			sinaLogin();
			break;
		case R.id.login:
			loginType = 0;
			checkIn();
			break;
		// `cancelRequests` starts WeChat authorisation rather than cancelling anything.
		case R.id.wechat_layout:
			cancelRequests();
			break;
		case R.id.left_layout:
			ValidPhoneAct.start(this);
			break;
		case R.id.right_layout:
			RecoveryPasswdAct.start(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared success path for password and third-party logins.
	 */
	void completeLogin(User user)
	{
		AppUtils.showToast(getApplicationContext(), R.string.login_success);
		// The user is stored in preferences and the database before the broadcast and sync tasks
		// start, so anything reacting to them can read it.
		UserPreference.saveUser(getApplicationContext(), user);
		DBManager.getInstance(getApplicationContext()).saveUser(user);
		AppUtils.sendLoginSuccessBroadcast(getApplicationContext());
		new MyFriendTask(getApplicationContext()).execute();
		new MyGroupTaskV2(getApplicationContext()).execute();
		// Three background tasks load friends, groups and check-in data using the application
		// context, so they do not hold this activity.
		new CheckInDataTask(getApplicationContext()).execute();

		// The main tabs open and this screen finishes, so Back does not return to login.
		MainTabAct.start(this);
		finish();
	}

	/**
	 * Posts the platform uid with the current `loginType` to the login URL. The reply decides
	 * between finishing login and gathering profile data for registration.
	 */
	void makeUniqueTag(String openId)
	{
		// Skips the request entirely once the activity is gone, so no dialog is shown on a dead
		// window.
		if (destroyed)
		{
			return;
		}

		showLoadingDialog();
		BasicDataRequest<?> request = new BasicDataRequest<UserData>(
				Method.POST, APPConstant.URL_LOGIN, UserData.class, new CodeListener()
				{
					// The loading dialog stays up for code 7 because `downloadPhotos` continues
					// the chain, and its loaders dismiss the dialog when they finish.
					void handleCodeResponse(int code, String msg, UserData resp)
					{
						// 7: no account for this uid yet, fetch the platform profile for registration
						if(code ==7){
							downloadPhotos();
						}else{
							dismissLoadingDialog();
							// Any code other than 7 is judged by `handleResponseStatus`, and the
							// user is read only when that reports success.
							if (AppUtils.handleResponseStatus(getApplicationContext(), code, msg))
							{
								User user = resp.getUser();
								completeLogin(user);
							}
						}
					}
					@Override
					public void onCodeResponse(int rc, String msg, Object data)
					{
						handleCodeResponse(rc, msg, (UserData) data);
					}
				}, new ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
					}
				});
		// Unlike `checkIn` there is no password, so the server matches the account by the type and
		// uid pair.
		request.addRequestParamters("type", String.valueOf(loginType));
		request.addRequestParamters("uid", openId);
		addRequest(request, className+"handleOAuth");
	}

	/**
	 * Packs the platform identity and profile into arguments for `ThirdRegisterAct`. `uid` comes
	 * from the `openId` field, not from a parameter, so the field must already be set.
	 */
	void goThirdRegister(String nickname, String avatarUrl, int sex)
	{
		Bundle args = new Bundle();
		args.putInt("type", loginType);
		args.putString("uid", openId);
		args.putString("username", nickname);
		args.putInt("sex", sex);
		args.putString("avatar", avatarUrl);

		ThirdRegisterAct.launch(this,args);
	}

	/**
	 * Fetches the Sina profile for `openId`, maps it, and forwards it to registration.
	 */
	void loadSinaUser(String accessToken)
	{
		Builder uriBuilder = Uri.parse("https://api.weibo.com/2/users/show.json")
				.buildUpon();
		uriBuilder.appendQueryParameter("access_token", accessToken);
		uriBuilder.appendQueryParameter("uid", openId);

		addRequest(new BasicRequest<SinaUser>(uriBuilder.toString(),
				SinaUser.class, new Listener<SinaUser>()
				{

					@Override
					public void onResponse(SinaUser response)
					{
						dismissLoadingDialog();
						if (response != null)
						{
							String username = response.getName();
							String avatarUrl = response.getAvatarUrl();
							// Gender maps to 1 only for "m". For example, "f", an empty string or
							// null all give 0.
							int sex = "m".equals(response.getGender()) ? 1 : 0;
							goThirdRegister(username, avatarUrl, sex);
						} else
						{
							AppUtils.showToast(getApplicationContext(), R.string.get_user_info_failed);
						}
					}
				}, new ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
					}
				}), className+"loadSinaUserInfo");
	}

	/**
	 * Calls the QQ user-info API with the app key as consumer key and forwards nickname, avatar
	 * and sex to registration.
	 */
	void loadTencentUser(String accessToken)
	{
		Builder uriBuilder = Uri.parse("https://graph.qq.com/user/get_user_info")
				.buildUpon();
		uriBuilder.appendQueryParameter("access_token", accessToken);
		uriBuilder.appendQueryParameter("openid", openId);
		uriBuilder.appendQueryParameter("oauth_consumer_key", "YOUR_QQ_APP_ID");
		uriBuilder.appendQueryParameter("format", "json");

		addRequest(new BasicRequest<TencentUser>(uriBuilder.toString(),
				TencentUser.class, new Listener<TencentUser>()
				{

					@Override
					public void onResponse(TencentUser response)
					{
						dismissLoadingDialog();
						if (response != null)
						{
							String username = response.getNickname();
							String avatarUrl = response.getAvatarUrl();
							// Sex is 1 only when the reported gender equals this exact literal.
							// Any other or missing value gives 0.
							int sex = "男".equals(response.getGender()) ? 1 : 0;

							goThirdRegister(username, avatarUrl, sex);
						} else
						{
							AppUtils.showToast(getApplicationContext(), R.string.get_user_info_failed);
						}
					}
				}, new ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
					}
				}), className+"loadTencentUserInfo");
	}
	
	/**
	 * Loads the Renren profile using only the access token. The user is identified by the token,
	 * not by `openId`.
	 */
	void loadRenrenUser(String accessToken){
		Builder uriBuilder = Uri.parse("https://api.renren.com/v2/user/get")
				.buildUpon();
		uriBuilder.appendQueryParameter("access_token", accessToken);
		
		addRequest(new BasicRequest<RenRenResponse>(uriBuilder.toString(),
				RenRenResponse.class, new Listener<RenRenResponse>()
				{

					@Override
					public void onResponse(RenRenResponse response)
					{
						dismissLoadingDialog();
						if (response != null)
						{
							String username = response.getUser().getName();
							List<Image> images = response.getUser().getAvatar();
							
							String avatarUrl = null;
							// The avatar is the second image, and only when at least two exist.
							// For example, a list of three gives index 1, while a list of one
							// leaves the avatar null.
							if(images!=null&&images.size()>1){
								avatarUrl = images.get(1).getUrl();
							}
							
							Sex sex = response.getUser().getBasicInformation().getSex();
							// `Sex.MALE.equals` gives 0 for a null sex instead of throwing.
							int sex1 = Sex.MALE.equals(sex)?1:0;
							goThirdRegister(username, avatarUrl, sex1);
						} else
						{
							AppUtils.showToast(getApplicationContext(), R.string.get_user_info_failed);
						}
					}
				}, new ErrorListener()
				{

					@Override
					public void onErrorResponse(VolleyError error)
					{
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
					}
				}), className+"loadRenrenUserInfo");
	}
	
	/**
	 * Exchanges a WeChat authorisation code for an openid and access token using the app id and
	 * secret. It then sends the openid to the server login.
	 */
	void requestWeixinToken(String code){
		showLoadingDialog();
		
		Builder uriBuilder = Uri.parse("https://api.weixin.qq.com/sns/oauth2/access_token").buildUpon();
		uriBuilder.appendQueryParameter("appid", MyApplication.getWxAppId());
		uriBuilder.appendQueryParameter("secret", MyApplication.getWxAppSecret());
		uriBuilder.appendQueryParameter("code", code);
		uriBuilder.appendQueryParameter("grant_type", "authorization_code");
		
		addRequest(new StringRequest(uriBuilder.toString(), new Response.Listener<String>(){

			@Override
			public void onResponse(String arg0) {
				try {
					JSONObject object  = new JSONObject(arg0);
					// Both fields are stored because `shareToSelected` later reads them from the
					// activity for the code-7 registration path.
					openId = object.getString("openid");
					accessToken = object.getString("access_token");
					makeUniqueTag(openId);
				} catch (JSONException e) {
					LogUtil.logException(e);
					dismissLoadingDialog();
				}
			}
			
		}, new Response.ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
				AppUtils.showGenericError(getApplicationContext());
				LogUtil.logException(error);
			}
		}));
	}
	
	/**
	 * Runs on destruction and unregisters the receiver added in `onCreate`.
	 */
	@Override
	protected void onDestroy()
	{
		// Set before teardown so callbacks still queued check `destroyed` and return early.
		destroyed = true;
		super.onDestroy();
		unregisterAppReceiver(receiver);
	};
	
	/** 微信登录 **/
		
	void cancelRequests()
	{
		// Starts WeChat login with type 5. The auth code comes back later as a broadcast picked up
		// by `receiver`, not as a return value.
		loginType = 5;
		
		if(getWxApi().isWXAppInstalled()){
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_garbetix";
			getWxApi().sendReq(req);
		}else{
			AppUtils.showToast(getApplicationContext(), R.string.you_have_not_install_wechat);
		}
	}
	
	
	/**
	 * Receives the WeChat auth code, which continues the login, and the registration-success
	 * action, which closes this screen because registration has already logged in.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if("com.garbetix.app_action_weixin_code".equals(action)){
				// The code is read from an extra whose key is the action string itself.
				String code = intent.getStringExtra(action);
				requestWeixinToken(code);
			}else if("com.garbetix.app_action_register_success".equals(action)){
				LoginAct.this.finish();
			}
		}
	};
	
	/**
	 * After a Sina registration lookup, posts a follow request for a fixed uid with the user's
	 * token. The result is only logged and never affects login.
	 */
	void followOfficialAccount(String accessToken){
		Builder uriBuilder = Uri.parse("https://api.weibo.com/2/friendships/create.json").buildUpon();
		BasicRequest<SinaUser> request = new BasicRequest<SinaUser>(Method.POST,uriBuilder.toString(),SinaUser.class,new Listener<SinaUser>(){
			@Override
			public void onResponse(SinaUser response) {
				if(response!=null){
					LogUtil.log("follow--success");
				}
			}	
		},new ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.log("follow--net-eror");
			}
		});
		
		request.addRequestParamters("access_token", accessToken);
		// Fixed target uid, sent as a decimal string.
		request.addRequestParamters("uid", String.valueOf(3956843229L));
		addRequest(request,className+"followOfficialAccount");
	}
	
	/**
	 * Runs after the server returns code 7. For QZone and Sina it reads the platform info again to
	 * get the uid and token, then loads the profile. For WeChat it uses the stored token.
	 */
	void downloadPhotos(){
		SHARE_MEDIA mMedia = null;
		switch(loginType){
			case 1:mMedia = SHARE_MEDIA.QZONE;break;
			case 2:mMedia = SHARE_MEDIA.SINA;break;
			// The WeChat path has no `SHARE_MEDIA`, so `mMedia` stays null and the block below is
			// skipped. Any other type, such as 0, does nothing and leaves the dialog open.
			case 5:shareToSelected();break;
		}
		
		if(mMedia!=null){
			// Requires `socialService2`, which exists here because an earlier `shareViaPlatform`
			// call created it for this login.
			if(UMInfoAgent.isOauthed(this, mMedia)){
				socialService2.getPlatformInfo(this, mMedia, new UMDataListener() {
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onComplete(int status, Map<String, Object> info) {
						if(!destroyed){
							if(status == 200 && info != null){
								// Updates the `openId` field here so that `loadSinaUser`,
								// `loadTencentUser` and `goThirdRegister` use this uid.
								openId = String.valueOf(info.get("uid"));
								String accessToken = (String) info.get("access_token");
								switch(loginType){
									case 1:loadTencentUser(accessToken);break;
									case 2:loadSinaUser(accessToken);followOfficialAccount(accessToken);break;
									case 3:loadRenrenUser(accessToken);break;
								}
							}else{
								dismissLoadingDialog();
								AppUtils.showToast(getApplicationContext(),R.string.get_user_info_failed);
							}
						}
					}
				});
			}else{
				// Authorisation was lost between calls, so the chain ends with the failure toast.
				dismissLoadingDialog();
				AppUtils.showToast(getApplicationContext(),R.string.get_user_info_failed);
			}
		}
	}
	
	/**
	 * Fetches the WeChat profile using the token and openid stored by `requestWeixinToken`, then
	 * opens third-party registration.
	 */
	void shareToSelected(){
		Builder  uriBuilder = Uri.parse("https://api.weixin.qq.com/sns/userinfo").buildUpon();
		uriBuilder.appendQueryParameter("access_token", accessToken);
		uriBuilder.appendQueryParameter("openid", openId);
		addRequest(new StringRequest(uriBuilder.toString(), 
					new Response.Listener<String>(){
						@Override
						public void onResponse(String arg0){
							try {
								JSONObject resObj = new JSONObject(arg0);
								String nickName = resObj.getString("nickname");
								// `sex` is compared as text, so "1" gives 1 and "2" or "0" give 0.
								int sex = resObj.getString("sex").equals("1")?1:0;
								String headimgurl = resObj.getString("headimgurl");
								goThirdRegister(nickName, headimgurl, sex);
							} catch (JSONException e) {
								LogUtil.logException(e);
							}
							// The dialog is dismissed after both a good parse and a JSON failure.
							// A parse failure leaves no toast.
							dismissLoadingDialog();
						}
					}, new Response.ErrorListener(){
						@Override
						public void onErrorResponse(VolleyError arg0) {
							dismissLoadingDialog();
							AppUtils.showGenericError(getApplicationContext());
						}
					}));
	}
	
	/**
	 * Forwards activity results to the Umeng SSO handler registered for that request code, which
	 * completes the QZone or Sina authorisation started in `shareViaPlatform`.
	 */
	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data)
	{
		
		// The null check covers results that arrive before any third-party login created the
		// service.
		UMSsoHandler ssoHandler = socialService2 == null ? null : socialService2.getConfig().getSsoHandler( requestCode ) ;
		if(ssoHandler != null)
		{
			ssoHandler.authorizeCallBack( requestCode, resultCode, data ) ;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Activates the callbacks only now. Any callback running before this point sees
		// `destroyed` as true and does nothing.
		destroyed = false;
		setContentView(R.layout.activity_login);
		accountInput = (EditText) findViewById(R.id.username_edittext);
		passwordInput = (EditText) findViewById(R.id.password_edittext);
		passwordInput.setOnEditorActionListener(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.garbetix.app_action_weixin_code");
		filter.addAction("com.garbetix.app_action_register_success");
		
		// Registered only here and removed in `onDestroy`, so WeChat codes are handled only while
		// this screen exists.
		registerAppReceiver(receiver,filter);
	}

	/**
	 * Any editor action on the password field, whatever `actionId`, starts a password login.
	 * Returning true marks the event as handled.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		loginType = 0;
		checkIn();
		return true;
	}	
}
