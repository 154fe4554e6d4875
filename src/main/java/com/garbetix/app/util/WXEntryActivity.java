/*
 * Passes each incoming intent to the API object from getWxApi, with this activity as the handler;
 * onReq and onResp only print what they receive to standard output.
 */
package com.garbetix.app.util;

import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	/**
	 * Covers an intent sent to an instance that already exists, which does not pass through
	 * onCreate again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		System.out.println("handleIntent");
		getWxApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		System.out.println("onReq:" + req.toString());

	}

	@Override
	public void onResp(BaseResp resp) {
		System.out.println("onResp:" + resp.toString());

	}

}
