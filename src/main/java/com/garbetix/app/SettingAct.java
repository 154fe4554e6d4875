/*
 * Runs the settings screen, routing taps by view id to other screens, logout, cache clearing and
 * an update check. Logout asks for confirmation, then removes stored authorization for two share
 * platforms, clears saved user data, broadcasts that the user is invalid and returns to login.
 * Cache clearing and the update check both show a loading dialog that their callbacks dismiss. The
 * isActive flag, true between onCreate and onDestroy, keeps a late update result from touching a
 * destroyed screen, and the UserPage received through the intent is forwarded to the profile
 * editor.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qihoo.gamead.QihooAdAgent;
import com.garbetix.app.frag.MessageDialog;
import com.garbetix.app.model.UserPage;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.ClearCacheTask;
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.util.AppUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 系统设置
 */
public class SettingAct extends BaseActivity {

	/**
	 * Created on the first logout tap and reused for later taps.
	 */
	private MessageDialog dialog = null;
	@SuppressWarnings("rawtypes")
	UMSocialService socialService3 = null;
	boolean isActive = false;
	private UserPage userPage = null;

	/**
	 * The UserPage travels under the key "data", which onCreate reads back with
	 * getSerializableExtra; it is null if the screen is started without that extra.
	 */
	public static void start(Activity activity, UserPage userPage) {
		Intent intent = new Intent(activity, SettingAct.class);
		intent.putExtra("data", userPage);
		activity.startActivity(intent);
	}
	
	/**
	 * Dismisses the loading dialog shown before the task starts whatever the outcome, but shows
	 * the confirmation toast only when result is true.
	 */
	private TaskListener clearCacheListener = new TaskListener(){

		@Override
		public void onResult(boolean result, Bundle extras) {
			dismissLoadingDialog();
			if (result) {
				AppUtils.showToast(getApplicationContext(),
						R.string.setting_clear_result);
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn: {
			finish();
			break;
		}
		// 建议意见
		case R.id.rl_suggestion: {
			FeedbackAct.start(SettingAct.this);
			break;
		}
		// 关于我们
		case R.id.rl_aboutus: {
			AboutUsAct.start(SettingAct.this);
			break;
		}
		// 注销
		case R.id.tv_logout: {
			if (dialog == null) {
				dialog = new MessageDialog(R.string.logout_quest,
						new DialogInterface.OnClickListener() {

							@SuppressWarnings("unchecked")
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 退出登录
								if (socialService3 == null) {
									socialService3 = UMServiceFactory
											.getUMSocialService(
													"com.garbetix.app",
													RequestType.SOCIAL);
								}
								// Authorization for both platforms is removed before the local
								// user data is cleared and the invalid-user broadcast is sent.
								socialService3.deleteOauth(
										getApplicationContext(),
										SHARE_MEDIA.SINA, null);
								socialService3.deleteOauth(
										getApplicationContext(),
										SHARE_MEDIA.QZONE, null);
								// 清除用户数据
								UserPreference
										.clearUser(getApplicationContext());
								// 发送用户失效广播
								AppUtils.sendUserInvalidBroadcast(SettingAct.this.getApplicationContext());
								LoginAct.start(SettingAct.this.getApplicationContext());
								finish();
							}
						});
			}
			showDialogFragment(dialog);
			break;
		}
		case R.id.rl_noticesetting: {
			NoticeSettingAct.start(this);
			break;
		}
		case R.id.lay_rank: {
			AppUtils.openAppMarket(this);
			break;
		}
		case R.id.lay_video_draft: {
			VideoDraftAct.start(this);
			break;
		}
		case R.id.rl_clearCacheDir:{
			showLoadingDialog();
			new ClearCacheTask(getApplicationContext(),clearCacheListener).execute();
			break;
		}
		case R.id.rl_blacklist: {
			BlacklistAct.start(this);
			break;
		}
		case R.id.rl_ucenter_set_info: {
			UserInfoEditAct.startEdit(SettingAct.this, userPage);
			break;
		}
		case R.id.rl_modify_pwd: {
			ChangePasswordAct.start(this);
			break;
		}
		case R.id.rl_binding_info: {
			BindPhoneAct.start(this);
			break;
		}
		case R.id.rl_update: {
			// 检测更新
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent
					.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus,
								UpdateResponse updateInfo) {
							if (isActive) {
								dismissLoadingDialog();
								switch (updateStatus) {
								case 0: {
									UmengUpdateAgent.showUpdateDialog(SettingAct.this,
											updateInfo);
									break;
								}
								case 1: {
									AppUtils.showToast(
											getApplicationContext(),
											R.string.version_newest);
									break;
								}
								case 3: {
									AppUtils.showToast(
											getApplicationContext(),
											R.string.start_silent_update);
									break;
								}
								default: {
									AppUtils.showToast(
											getApplicationContext(),
											R.string.update_error);
									break;
								}
								}
							}
						}

					});
			// The listener is registered before forceUpdate starts the check; the loading dialog
			// shown next is dismissed in that listener only while isActive is still true.
			UmengUpdateAgent.forceUpdate(this);
			
			showLoadingDialog();
			break;
		}
		case R.id.rl_360ad:{
			if ("qihu360".equals("qihu360")) {
				QihooAdAgent.b(SettingAct.this);
			}
			break;
		}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acti_settings);
		isActive = true;
		userPage = (UserPage) getIntent().getSerializableExtra(
				"data");
		if ("qihu360".equals("qihu360")) {
			//初始化AD
			QihooAdAgent.a(SettingAct.this);
			findViewById(R.id.rl_360ad).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
	}

}
