/*
 * Resets a password through phone verification. The code button checks the number typed in
 * et_email and sends it with POST. An accepted reply starts a 60-second countdown that
 * RecoveryPasswdAct$1 drives through the shared handler, and no new code can be sent until it
 * ends. The reset button checks the phone, code and new password, hashes the password with md5,
 * sends all three with PUT to the same URL, and finishes the screen on success.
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

import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;

public class RecoveryPasswdAct extends BaseActivity {
    @InjectView(R.id.et_email)EditText et_email;
    @InjectView(R.id.et_passwd)EditText et_passwd;
    @InjectView(R.id.et_code)EditText et_code;
    @InjectView(R.id.btn_get_code)Button btn_get_code;

    private String email,code,password;

    private final int countdownTotal = 60;
    /**
     * Seconds left before another code may be asked for, where 0 means sending is allowed; it is
     * package-private, like handler and buttonText, so the countdown runnable can read and change
     * it.
     */
    int countdownLeft = 0;
    Handler handler = new Handler();
    String buttonText;
    /**
     * One instance per activity, so onDestroy removes exactly the runnable that was posted.
     */
    private Runnable countdownTask = new RecoveryPasswdAct$1(this);


    /**
     * Only the title-bar left button is handled here, and it closes the screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mTitleLeftBtn:
                finish();
                break;
        }
    }

    public static void start(Activity mActivity){
        mActivity.startActivity(new Intent(mActivity,RecoveryPasswdAct.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recover_passwd);
        ButterKnife.inject(this);
        // The countdown puts this label back at the end and adds the seconds left to it until
        // then.
        buttonText = getResources().getString(R.string.load_button_scheme);
    }

    private void makeUniqueTag(String mobile){
        showLoadingDialog();
        // Both requests go to the same URL and differ only in HTTP method and parameters.
        Uri.Builder builder = Uri.parse(APPConstant.aW).buildUpon();

        // method 1: POST
        BasicDataRequest request = new BasicDataRequest<>(1, builder
                .toString(), Object.class, new RecoveryPasswdAct$2(this), new RecoveryPasswdAct$3(this));
        // The phone number is sent under the key value.
        request.addRequestParamters("value",mobile);
        addRequest(request);
    }

    private void resetPassword(String mobile,String mobileCode,String newPassword){
        showLoadingDialog();
        Uri.Builder builder = Uri.parse(APPConstant.aW).buildUpon();

        // method 2: PUT
        BasicDataRequest request = new BasicDataRequest<>(2, builder
                .toString(), Object.class, new RecoveryPasswdAct$4(this), new RecoveryPasswdAct$5(this));
        request.addRequestParamters("mobile",mobile);
        request.addRequestParamters("mobileCode",mobileCode);
        // newPassword already holds the md5 hash made in downloadPhotos.
        request.addRequestParamters("newpassword",newPassword);
        addRequest(request);
    }

    @OnClick(R.id.btn_get_code)
    void afterSetContentView(){

        // While a countdown runs, a new send is refused with the duplicate toast.
        if (countdownLeft > 0) {
            AppUtils.showToast(RecoveryPasswdAct.this, R.string.phone_send_duplicate);
            return;
        }
        String phone = et_email.getText().toString();
        if(TextUtils.isEmpty(phone)){
            AppUtils.showToast(RecoveryPasswdAct.this, R.string.place_input_phone);
            return ;
        }
        // Only the length is checked: exactly 11 characters pass, so a 10-character entry is
        // refused while any 11 characters, digits or not, are sent.
        int phoneInt = phone.length();
        if(phoneInt != 11){
            AppUtils.showToast(RecoveryPasswdAct.this, R.string.phone_wrong);
            return;
        }
        makeUniqueTag(phone);
    }

    /**
     * Called only after a successful code send; the first tick comes one second later and turns
     * the label into label(59), and after 60 ticks the plain label is back.
     */
    void cancelRequests(){
        countdownLeft = countdownTotal;
        handler.postDelayed(countdownTask, 1000);
    }

    @OnClick(R.id.mTitleRightBtn)
    void downloadPhotos(){
        email = et_email.getText().toString();
        if(TextUtils.isEmpty(email)){
            AppUtils.showToast(RecoveryPasswdAct.this, R.string.place_input_phone);
            return ;
        }

        code = et_code.getText().toString();
        if(TextUtils.isEmpty(code)){
            AppUtils.showToast(RecoveryPasswdAct.this, R.string.place_input_code);
            return ;
        }

        password = et_passwd.getText().toString();
        if (TextUtils.isEmpty(password)) {
            AppUtils.showToast(getApplicationContext(), R.string.place_set_passwd);
            return;
        }
        // Only the md5 hash is sent; the plain text in password is replaced before the request is
        // built.
        password = AppUtils.md5(password);

        resetPassword(email, code, password);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so the runnable no longer touches the button once the activity is
        // gone.
        handler.removeCallbacks(countdownTask);
    }
}
