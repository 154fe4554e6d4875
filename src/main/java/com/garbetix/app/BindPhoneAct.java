/*
 * Screen that binds a phone number: the user requests an SMS code, then submits the number
 * together with that code. getPhoneCode checks the number and calls requestCode. If the server
 * accepts the request, a 60-second countdown starts, and while it runs further requests are
 * refused and the button label shows the remaining seconds. validPhone checks both fields and
 * calls bindPhone, which posts them with the stored user key and closes the screen on success. The
 * countdown runs on a Handler, where countdownTask reposts itself once a second.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;

public class BindPhoneAct extends BaseSessionAct{
	
	@InjectView(R.id.et_email)
	EditText et_email;
	@InjectView(R.id.et_code)
	EditText et_code;
	@InjectView(R.id.btn_get_code)
	Button btn_get_code;
	
	/**
	 * Set in onCreate from a string resource; the countdown appends the remaining seconds to it
	 * and restores it when time is up.
	 */
	String defaultCodeText;// btn_get_code的默认文字
	private final int countdownSeconds = 60;// 倒数计时
	/**
	 * Zero means no countdown is running; getPhoneCode refuses to request a code while this is
	 * above zero.
	 */
	int countdown = 0;

	Handler handler = new Handler();
	
	public static void start(Activity act) {
		act.startActivity(new Intent(act, BindPhoneAct.class));
	}
	
	@OnClick(R.id.btn_get_code)
	void getPhoneCode() {
		if (countdown > 0) {// 如果倒数计时未停则返回
			AppUtils.showToast(this, R.string.can_resend_later);
			return;
		}
		
		String phone = et_email.getText().toString();
		// Any non-empty text of exactly 11 characters is accepted; for example, a 10-character
		// entry gets the phone error toast.
		if (TextUtils.isEmpty(phone))
			AppUtils.showToast(this, R.string.phone_null);
		else if (phone.length() != 11)
			AppUtils.showToast(this, R.string.tips_phone_error);
		else
			requestCode(phone);
	}
	
	void requestCode(String phone) {
		showLoading();
		// The number travels as the mobile query parameter on the code endpoint's URL.
		Uri.Builder builder = Uri.parse(APPConstant.aT).buildUpon(); 
		builder.appendQueryParameter("mobile", phone);
		BasicDataRequest<Object> request = new BasicDataRequest<Object>(builder.toString(), Object.class,
				new CodeListener<Object>(){

					@Override
					public void onCodeResponse(int code, String msg, Object data) {
						dismissLoadingDialog();
						// The countdown starts only when handleResponseStatus accepts the result,
						// so a rejected request leaves the button usable at once.
						if (AppUtils.handleResponseStatus(BindPhoneAct.this, code, msg)) {
							AppUtils.showToast(BindPhoneAct.this, R.string.sms_sent);
							startCountdown();
						}
					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showGenericError(BindPhoneAct.this);
					}
			
		});
		addRequest(request);
	}
	
	void bindPhone(String phone, String code) {
		showLoading();
		// The form parameters are added below, after construction and before addRequest queues the
		// request.
		BasicDataRequest<Object> request = new BasicDataRequest<Object>(Request.Method.POST, APPConstant.aV, Object.class, new CodeListener<Object>() {

			@Override
			public void onCodeResponse(int resultCode, String msg, Object object) {
				dismissLoadingDialog();
				if (AppUtils.handleResponseStatus(BindPhoneAct.this, resultCode, msg)) {
					// The toast uses the application context, and finish() closes this screen
					// right after.
					AppUtils.showToast(getApplicationContext(), R.string.bind_success);
					finish();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
				AppUtils.showGenericError(BindPhoneAct.this);
			}
		});
		request.addRequestParamters("mobile", phone);
		request.addRequestParamters("mobileCode", code);
		request.addRequestParamters("ak", UserPreference.getUserKey(getApplicationContext()));
		addRequest(request);
	}
	
	void startCountdown() {
		// Each call resets the count to 60 and schedules the first tick one second later; after
		// that tick the label reads defaultCodeText + "(59)".
		countdown = countdownSeconds;
		handler.postDelayed(countdownTask, 1000);
	}
	
	// 倒数计时
	private Runnable countdownTask = new Runnable() {
		public void run() {
			countdown--;
			// At zero the task stops reposting itself, and because countdown is no longer above
			// zero, getPhoneCode accepts a new request.
			if (countdown <= 0) {
				btn_get_code.setText(defaultCodeText);// 计时结束
			} else {
				String text = defaultCodeText + "(" + countdown + ")";
				btn_get_code.setText(text);
				handler.postDelayed(this, 1000);
			}
		}
	};
	private String phone;
	private String code;

	@OnClick(R.id.title_left_image_btn)
	void validPhone() {
		// Unlike getPhoneCode, this only checks that each field is non-empty before binding.
		phone = et_email.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			AppUtils.showToast(this, R.string.phone_null);
		} else {
			code = et_code.getText().toString();
			if (TextUtils.isEmpty(code)) {
				AppUtils.showToast(this, R.string.code_null);
			} else {
				bindPhone(phone, code);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bind_phone);
		// Injection must follow setContentView so the finder can locate the views in the layout,
		// and it fills the fields the click handlers use.
		ButterKnife.inject(this);
		defaultCodeText = getResources().getString(R.string.btn_get_code);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//防止Handler、Runnable等内存泄露问题
		handler.removeCallbacks(countdownTask);
	}
	
}
