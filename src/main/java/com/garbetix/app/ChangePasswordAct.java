/*
 * Resets an account password in two steps with a phone verification code: the user first requests
 * a code for an 11-character number, then submits the number, the code and a new password. Both
 * steps use APPConstant.URL_MOBILE_PASSWORD. The code request is a POST with value, and the change
 * is a PUT with mobile, mobileCode and an md5 hash of the password. A successful code request
 * starts a 60-second countdown on the get-code button, driven by a Handler that reposts
 * countdownTask every second. While remainingSeconds is above zero, new code requests are refused,
 * and onDestroy removes any pending tick.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;

public class ChangePasswordAct extends BaseSessionAct {

    /**
     * Uses plain startActivity, so nothing is returned to the caller.
     */
    public static void start(Activity context) {
        Intent intent = new Intent(context, ChangePasswordAct.class);
        context.startActivity(intent);
    }

    @InjectView(R.id.et_email) EditText et_email;
    @InjectView(R.id.et_passwd) EditText et_passwd;
    @InjectView(R.id.et_code) EditText et_code;
    @InjectView(R.id.btn_get_code) Button btn_get_code;

    private String phone;
    private String code;
    private String password;

    /**
     * Loading is shown here and hidden by both listeners. The countdown starts only when
     * handleResponseStatus accepts the reply, so after a failed send the button can be used again
     * at once.
     */
    private void requestPhoneCode(String phone) {
        showLoading();
        String url = APPConstant.URL_MOBILE_PASSWORD;
        Uri.Builder builder = Uri.parse(url)
                .buildUpon();
        BasicDataRequest request = new BasicDataRequest<Object>(
                Request.Method.POST, builder.toString(), Object.class,
                new CodeListener<Object>() {

                    @Override
                    public void onCodeResponse(int code, String msg, Object response) {
                        hideLoading();
                        if (AppUtils.handleResponseStatus(ChangePasswordAct.this, code, msg)) {
                            AppUtils.showToast(ChangePasswordAct.this, R.string.get_phone_code_success);
                            startCountdown();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        AppUtils.showGenericError(ChangePasswordAct.this);
                    }
                });
        request.addRequestParamters("value", phone);
        addRequest(request);
    }


    /**
     * Sends a PUT to the same URL as requestPhoneCode, so only the HTTP method tells the two calls
     * apart. When the status is accepted, the activity shows a toast and closes.
     */
    private void changePassword(String phone, String code, String password) {
        showLoading();
        String url = APPConstant.URL_MOBILE_PASSWORD;
        Uri.Builder builder = Uri.parse(url)
                .buildUpon();
        BasicDataRequest request = new BasicDataRequest<Object>(
                Request.Method.PUT, builder.toString(), Object.class,
                new CodeListener<Object>() {

                    @Override
                    public void onCodeResponse(int code, String msg, Object response) {
                        hideLoading();
                        if (AppUtils.handleResponseStatus(ChangePasswordAct.this, code, msg)) {
                            AppUtils.showToast(ChangePasswordAct.this, R.string.success);
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                AppUtils.showGenericError(ChangePasswordAct.this);
            }
        });
        // At this point password is already the md5 hash made in validPhone.
        request.addRequestParamters("mobile", phone);
        request.addRequestParamters("mobileCode", code);
        request.addRequestParamters("newpassword", password);
        addRequest(request);
    }

    /**
     * The checks run in order: a countdown still running, an empty number, then a length other
     * than 11. Each failure shows a toast and stops. For example, a 10-character entry passes the
     * empty check but fails the length check. Only the length is checked, not whether the
     * characters are digits.
     */
    @OnClick({R.id.btn_get_code}) void getPhoneCode() {
        if (remainingSeconds > 0) {
            AppUtils.showToast(this, R.string.get_code_msg);
            return ;
        }
        String phone = et_email.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast(this, R.string.notice_input_phone);
            return ;
        }
        if (phone.length() != 11) {
            AppUtils.showToast(this, R.string.verify_phone);
            return ;
        }
        requestPhoneCode(phone);
    }

    /**
     * Zero means no countdown is running.
     */
    int remainingSeconds = 0;
    final private int countdownSeconds = 60;
    String defaultCodeText;
    Handler handler = new Handler();
    /**
     * Each run decrements first. Starting from 60, the first tick after one second shows (59), the
     * 59th tick shows (1), and the 60th tick reaches 0, restores defaultCodeText and posts nothing
     * more.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            remainingSeconds = remainingSeconds - 1;
            if (remainingSeconds <= 0) {
                btn_get_code.setText(defaultCodeText);
            } else {
                btn_get_code.setText(defaultCodeText + "(" + remainingSeconds + ")");
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };

    /**
     * Until the first tick a second later, the button still shows its default text.
     */
    void startCountdown() {
        remainingSeconds = countdownSeconds;
        handler.postDelayed(countdownTask, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending task stops a later tick from writing to the button of a destroyed
        // activity.
        handler.removeCallbacks(countdownTask);
    }

    /**
     * Reads the number, the code and the password into fields and checks each for empty, in that
     * order. The number length is not checked on this path.
     */
    @OnClick(R.id.btn_submit) void validPhone() {
        phone = et_email.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            AppUtils.showToast(this, R.string.notice_input_phone);
            return ;
        }
        code = et_code.getText().toString();
        if (TextUtils.isEmpty(code)) {
            AppUtils.showToast(this, R.string.notice_input_phone_code);
            return ;
        }

        password = et_passwd.getText().toString();
        if (TextUtils.isEmpty(password)) {
            AppUtils.showToast(getApplicationContext(), R.string.err_msg_3);
            return ;
        }
        // From here on the password field holds the hash rather than the typed text.
        password = AppUtils.md5(password);
        changePassword(phone, code, password);
    }

    /**
     * Only top_back is handled; all other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        ButterKnife.inject(this);
        // Read once after the layout is set; countdownTask restores the button to this text when
        // the countdown ends.
        defaultCodeText = getResources().getString(R.string.get_code);
    }

}
