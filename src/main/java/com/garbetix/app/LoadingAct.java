/*
 * Splash screen that shows a channel logo and, when one is active, a cached festival image. It
 * also asks the server for the current festival image. After a three-second delay it routes the
 * user. If the guide was never shown, it opens GuideAct. Otherwise it sends a launch report when a
 * user key exists. It then opens the main tabs for a logged-in user, or swaps the logo for login
 * options that onClick handles.
 */
package com.garbetix.app;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.model.FestivalPhoto;
import com.garbetix.app.model.FestivalPhotoData;
import com.garbetix.app.preference.FestivalPhotoPreference;
import com.garbetix.app.preference.GuidePreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.FestivalPhotoTask;
import com.garbetix.app.task.GeneralPostTask;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.BasicDataRequest;
import com.garbetix.app.volley.CodeListener;
import com.garbetix.app.volley.CodeResponse;
import com.garbetix.app.volley.VolleyEntry;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LoadingAct extends BaseActivity {
    private ImageView festivalImage;
    private View loadingView;
    private ImageView channelLogo;
    /**
     * Set in onCreate and cleared in onDestroy, so a delayed jump that still fires after
     * destruction does nothing.
     */
    private boolean active = false;
    private long delayMillis = 3000;
    private AnimationSet animation = null;
    private Handler handler = new Handler();
    /**
     * Posted once in onCreate with delayMillis and removed in onDestroy.
     */
    private Runnable delayedJump = new Runnable() {
        @Override
        public void run() {
            shareToSelected();
        }
    };

    final void shareToSelected() {
        if (!active)
            return;

        if (GuidePreference.isGuided(getApplicationContext())) {
            afterSetContentView();
            if (UserPreference.isLoggedIn(getApplicationContext())) {
                MainTabAct.start(this);
                finish();
            } else {
                // A guided but logged-out user stays on this screen. The loading layout takes the
                // logo's place, and the buttons in onClick then choose where to go.
                loadingView.setVisibility(View.VISIBLE);
                channelLogo.setVisibility(View.GONE);
            }
        } else {
            GuideAct.start(this);
            finish();
        }
    }

    /**
     * Posts the launch report only when a user key is stored, and passes null as the response
     * listener, so the result is ignored.
     */
    void afterSetContentView() {
        String key = UserPreference.getUserKey(getApplicationContext());
        if (!TextUtils.isEmpty(key)) {
            List<VolleyEntry> nvps = new ArrayList<VolleyEntry>();
            nvps.add(new VolleyEntry("ak", key));
            GeneralPostTask<CodeResponse> task = new GeneralPostTask<CodeResponse>(
                    APPConstant.URL_LAUNCH_REPORT, nvps, CodeResponse.class, null);
            task.execute();
        }
    }

    /**
     * The festival photo's begin and expire times are multiplied by 1000 before being compared
     * with System.currentTimeMillis, which treats them as seconds: a stored 90 becomes 90000 ms.
     * An expired photo is cleared. A photo that has not begun yet is left alone. Inside the
     * window, it is downloaded if no local path is stored, and otherwise the stored file is shown.
     * Any exception is only logged, and downloadPhotos runs in every case.
     */
    void cancelRequests() {
        try {
            final FestivalPhoto festivalPhoto = FestivalPhotoPreference
                    .getFestivalPhoto(getApplicationContext());
            if (festivalPhoto != null) {
                long currentTimestamp = System.currentTimeMillis();
                long expireTime = festivalPhoto.getExpire_time();
                expireTime *= 1000;
                if (expireTime < currentTimestamp) {
                    FestivalPhotoPreference.clearFestivalPhoto(getApplicationContext());
                } else {
                    long beginTime = festivalPhoto.getBegin_time();
                    beginTime *= 1000;
                    if (beginTime < currentTimestamp) {
                        if (TextUtils.isEmpty(festivalPhoto.getPath())) {
                            new FestivalPhotoTask(getApplicationContext(),
                                    festivalPhoto.getImg()).execute();
                        } else {
                            Bitmap bitmap = AsyncImage.getFileBitmap(festivalPhoto.getPath());
                            festivalImage.setImageBitmap(bitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logException(e);
        }
        downloadPhotos();
    }

    /**
     * 请求节日图片
     */
    void downloadPhotos() {
        String key = UserPreference.getUserKey(getApplicationContext());
        Uri uri = Uri.parse(APPConstant.URL_FESTIVAL_PHOTO);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("ak", key);
        BasicDataRequest<FestivalPhotoData> request = new BasicDataRequest<FestivalPhotoData>(
                builder.toString(), FestivalPhotoData.class,
                new CodeListener() {
                    void handleFestivalResponse(int code, String message,
                                                FestivalPhotoData data) {
                        if (AppUtils.handleResponseStatus(getApplicationContext(), code, message)) {
                            // Only the first boot picture is kept and downloaded. An accepted
                            // response with no pictures clears the cached one.
                            if (data != null && data.getBootPic() != null && data.getBootPic().size() > 0) {
                                FestivalPhoto photo = data.getBootPic().get(0);
                                FestivalPhotoPreference.saveFestivalPhoto(getApplicationContext(), photo);
                                new FestivalPhotoTask(getApplicationContext(), photo.getImg()).execute();
                            } else {
                                FestivalPhotoPreference.clearFestivalPhoto(getApplicationContext());
                            }
                        }
                    }

                    @Override
                    public void onCodeResponse(int code, String message, Object data) {
                        handleFestivalResponse(code, message,
                                (FestivalPhotoData) data);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        addRequest(request);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_huaweiLogin:
                ValidPhoneAct.start(this);
                finish();
                break;
            case R.id.btn_cfmccLogin:
                LoginAct.start(this);
                finish();
                break;
            case R.id.img_festival:
                // Tapping the festival image toggles debug logging instead of navigating.
                LogUtil.toggleDebug();
                break;
            case R.id.btn_login:
                MainTabAct.start(this);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loading_act);
        setLoginRequired(false);
        active = true;

        festivalImage = (ImageView) findViewById(R.id.img_festival);
        loadingView = findViewById(R.id.loading_layout);
        channelLogo = (ImageView) findViewById(R.id.img_logo);
        // logo of the distribution channel this build is made for
        String channel = "qihu360";
        // Picks the logo for the channel string above. "xiaomi" and any other value leave the
        // image the layout already sets.
        switch (channel) {
            case "huawei":
                channelLogo.setImageResource(R.drawable.loading_logo_huawei);
                break;
            case "baidu":
                channelLogo.setImageResource(R.drawable.loading_logo_baidu);
                break;
            case "lenovo":
                channelLogo.setImageResource(R.drawable.loading_logo_lenovo);
                break;
            case "qihu360":
                channelLogo.setImageResource(R.drawable.loading_logo_qihu360);
                break;
            case "xiaomi":
                break;
            default:
                break;
        }
        // The festival image is set up before the delayed jump is scheduled, so it can appear
        // during the three-second wait.
        cancelRequests();
        handler.postDelayed(delayedJump, delayMillis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.animation != null)
            this.animation.cancel();
        // Removing the pending jump stops it from navigating after destruction. The active flag
        // guards any run that is already in progress.
        handler.removeCallbacks(delayedJump);
        active = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
