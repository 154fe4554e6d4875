/*
 * Posts the trimmed feedback text with the user's key to URL_FEEDBACK and shows a loading dialog
 * until the server answers. A reply that handleResponseStatus accepts shows a success toast and
 * closes the screen. A network error shows the generic error and keeps the typed text.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;

/**
 * Sends the user's feedback text to the server.
 */
public class FeedbackAct extends BaseSessionAct {

	private EditText et_input = null;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, FeedbackAct.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_feedback);
		et_input = (EditText) findViewById(R.id.et_input);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			submit();
			break;
		}
	}

	void submit() {
		String text = et_input.getText().toString().trim();
		// Empty or blank input sends nothing.
		if (TextUtils.isEmpty(text)) {
			AppUtils.showToast(getApplicationContext(), R.string.input_feedback);
			return;
		}
		// Both callbacks dismiss this dialog, so it closes on success, on rejection and on network
		// failure alike.
		showLoadingDialog();
		BasicDataRequest<Object> request = new BasicDataRequest<Object>(Request.Method.POST, APPConstant.URL_FEEDBACK,
				Object.class, new CodeListener<Object>() {
					@Override
					public void onCodeResponse(int code, String message, Object data) {
						dismissLoadingDialog();
						// When this returns false the screen stays open and keeps the text, so the
						// user can try again.
						if (AppUtils.handleResponseStatus(getApplicationContext(), code, message)) {
							AppUtils.showToast(getApplicationContext(), R.string.feedback_successed);
							finish();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
					}
				});
		// Both parameters are added before addRequest queues the request.
		request.addRequestParamters("ak", UserPreference.getUserKey(getApplicationContext()));
		request.addRequestParamters("content", text);
		addRequest(request);
	}
}
