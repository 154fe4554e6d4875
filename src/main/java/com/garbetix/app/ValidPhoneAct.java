/*
 * Runs the phone check before registration. getPhoneCode checks the number in et_email and asks
 * the server to send a code; on success a 60-second countdown blocks new requests and shows the
 * seconds left on the button. validPhone checks number, code and password and sends number and
 * code for checking, and an accepted answer opens RegisterAct with all three. A panel inflated on
 * demand is hidden by Back, and a register-success broadcast closes the screen.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;

public class ValidPhoneAct extends BaseActivity {
	
	@InjectView(R.id.et_email) EditText et_email;
	@InjectView(R.id.et_passwd) EditText et_passwd;
	@InjectView(R.id.et_code) EditText et_code;
	@InjectView(R.id.btn_get_code) Button btn_get_code;
	String mobile;
	String password;
	String code;
	private final int COUNTDOWN_SECONDS=60;
	/**
	 * Seconds left before another code may be requested; zero means a request is allowed, and
	 * getPhoneCode refuses while it is above zero.
	 */
	int countdown=0;
	Handler handler=new Handler();
	
	/**
	 * Each run decrements first, so starting from 60 the button reads the label with (59), then
	 * (58), and the run that reaches 0 restores the plain label and stops rescheduling.
	 */
	private Runnable countdownTask=new Runnable() {
		
		@Override
		public void run() {
			countdown--;
			if(countdown<=0){
				btn_get_code.setText(getCodeText);
			}else{
				btn_get_code.setText(getCodeText+"("+countdown+")");
				handler.postDelayed(this, 1000);
			}
		}
	};
	
	/**
	 * Finishes this screen when the register-success broadcast arrives, so it is closed once
	 * registration completes.
	 */
	private BroadcastReceiver registerSuccessReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if("com.garbetix.app_action_register_success".equals(action)){
				ValidPhoneAct.this.finish();
			}
		}
	};
	
	public static void start(Activity activity){
		  Intent i=new Intent(activity, ValidPhoneAct.class);
		  activity.startActivity(i);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_validphone);
		ButterKnife.inject(this);
		getCodeText=getResources().getString(R.string.get_code);
		IntentFilter filter=new IntentFilter();
    	filter.addAction("com.garbetix.app_action_register_success");
    	registerAppReceiver(registerSuccessReceiver, filter);
	}
	/**
	 * Inflates the ViewStub on the first call only, since a stub can be inflated once, and later
	 * calls reuse codeLayout; each call then shows it with a slide-in animation.
	 */
	void afterSetContentView(){
		
		if(codeLayout==null){
			ViewStub stub=(ViewStub) findViewById(R.id.layout_code);
			codeLayout=stub.inflate();
		}
		Animation anim=AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.anim_slide_bottom_in);
		codeLayout.setVisibility(View.VISIBLE);
		codeLayout.startAnimation(anim);
	}
	
	String getCodeText;
	
	/**
	 * Both callbacks dismiss the loading dialog, and only a status accepted by
	 * handleResponseStatus starts the countdown, so a failed send leaves a new request allowed at
	 * once.
	 */
	void makeUniqueTag(String mobile){
		showLoadingDialog();
		Uri.Builder builder=Uri.parse(APPConstant.URL_GET_MOBILE_CODE).buildUpon();
		builder.appendQueryParameter("mobile", mobile);
		BasicDataRequest request=new BasicDataRequest(builder.toString(), 
				Object.class, new CodeListener<Object>() {
					@Override
					public void onCodeResponse(int status, String exMsg,
							Object response) {
						dismissLoadingDialog();
						if (AppUtils.handleResponseStatus(ValidPhoneAct.this,
								status, exMsg)) {
							AppUtils.showToast(ValidPhoneAct.this,
									R.string.code_send_success);
							shareToSelected();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showGenericError(ValidPhoneAct.this);
					}
				});
		addRequest(request);
	}
	
	/**
	 * On an accepted status RegisterAct gets the mobile, password and code fields that validPhone
	 * stored just before, not this method's parameters.
	 */
	void validateCode(String mobile,String code){
		showLoadingDialog();
		Uri.Builder builder=Uri.parse(APPConstant.URL_VALID_MOBILE_CODE).buildUpon();
		builder.appendQueryParameter("mobile", mobile);
		builder.appendQueryParameter("mobileCode", code);
		BasicDataRequest request=new BasicDataRequest(builder.toString(), 
				Object.class, new CodeListener<Object>() {
					@Override
					public void onCodeResponse(int status, String exMsg,
							Object response) {
						dismissLoadingDialog();
						if (AppUtils.handleResponseStatus(ValidPhoneAct.this,
								status, exMsg)) {
							RegisterAct.start(ValidPhoneAct.this,ValidPhoneAct.this.mobile,
									password,ValidPhoneAct.this.code);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showGenericError(ValidPhoneAct.this);
					}
				});
		
		addRequest(request);
	}



	private View codeLayout;

	void cancelRequests(){
		if(codeLayout.getVisibility()==View.VISIBLE){
			Animation anim=AnimationUtils.loadAnimation(getApplicationContext(),
					R.anim.anim_slide_bottom_out);
			codeLayout.startAnimation(anim);
			codeLayout.setVisibility(View.INVISIBLE);
		}
	}



	@OnClick(R.id.btn_get_code)
	void getPhoneCode() {
		if(countdown>0){
			AppUtils.showToast(this, R.string.msg_code_wait);
			return;
		}
		String email=et_email.getText().toString();
		if(TextUtils.isEmpty(email)){
			AppUtils.showToast(this, R.string.msg_email_empty);
			return;
		}
		// Only an 11-character entry is sent; for example 10 digits shows the mobile error and
		// makes no request.
		if(email.length()!=11){
			AppUtils.showToast(this,R.string.msg_error_mobile);
			return;
		}
		makeUniqueTag(email);
	}

	void shareToSelected() {
		// Called only after the server confirms the send; the first tick comes one second later
		// and shows the 59 count.
		countdown=COUNTDOWN_SECONDS;
		handler.postDelayed(countdownTask, 1000);
	}

	@OnClick(R.id.btn_regist)
	void validPhone(){
		// The three values go into fields, not locals, because the validateCode callback reads
		// them later; checks run in order mobile, code, password and stop at the first empty one.
		mobile=et_email.getText().toString();
		if(TextUtils.isEmpty(mobile)){
			AppUtils.showToast(this, R.string.msg_email_empty);
			return;
		}
		code=et_code.getText().toString();
		if (TextUtils.isEmpty(code)) {
			AppUtils.showToast(this, R.string.msg_err_code);
			return;
		}
		password=et_passwd.getText().toString();
		if (TextUtils.isEmpty(password)) {
			AppUtils.showToast(getApplicationContext(),
					R.string.msg_fill_psw);
			return;
		}
		validateCode(mobile, code);
	}

	@Override
	public void onBackPressed() {
		// Back first hides a visible code panel and leaves the screen only when no panel is shown
		// or it was never inflated.
		if(codeLayout!=null&&codeLayout.getVisibility()==View.VISIBLE){
			cancelRequests();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go_back:
			finish();
			break;
		case R.id.layout_share_two_more_btn:
			afterSetContentView();
			break;
		case R.id.btn_retry:
			cancelRequests();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterAppReceiver(registerSuccessReceiver);
		// Removing the pending tick keeps the countdown task from touching the button after the
		// activity is gone.
		handler.removeCallbacks(countdownTask);
	}
}
