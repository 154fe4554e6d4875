/*
 * Receives callbacks from the WeChat SDK. Both onCreate and onNewIntent pass the launching intent
 * to the API object from getWxApi, which calls back onReq or onResp on this activity. onResp
 * handles an authorization result by broadcasting the returned code and showing a toast. It
 * handles a share result with a toast only, and then finishes the activity.
 */
package com.garbetix.app.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.garbetix.app.R;
import com.garbetix.app.BaseActivity;
import com.garbetix.app.util.AppUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{

    private void handleIntent(Intent intent){
        getWxApi().handleIntent(intent,this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Covers a result that arrives while this activity already exists; without it, only the
        // first launching intent would reach the SDK.
        handleIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            // An errCode of 0 is the SDK's success value; any other value, such as a cancel or
            // denial, shows the failure toast.
            if(resp.errCode == 0){
                SendAuth.Resp response = (SendAuth.Resp) resp;
                String code = response.code;
                // The action string is also used as the extra key, so a receiver must read the
                // code under that same string.
                Intent intent = new Intent("com.garbetix.app_action_weixin_code");
                intent.putExtra("com.garbetix.app_action_weixin_code", code);
                startIntent(intent);
                AppUtils.showToast(getApplicationContext(), R.string.oauth_success);
            }else{
                AppUtils.showToast(getApplicationContext(), R.string.oauth_failed);
            }
        }else if(resp instanceof SendMessageToWX.Resp){
            if(resp.errCode == 0){
                AppUtils.showToast(this, R.string.share_success);
            }else{
                AppUtils.showToast(this, R.string.share_failed);
            }
        }
        // Every response closes the activity, including types that are neither authorization nor
        // share.
        finish();
    }
}
