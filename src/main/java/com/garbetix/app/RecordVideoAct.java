/*
 * Hosts a hold-to-record video screen built on the imported recorder SDK. onResume sets up and
 * starts the recorder through startRecorder. Pressing btnTakeVideo runs startCapture and releasing
 * it runs stopCapture, while progressTask ticks once a second to advance the bar until
 * maxDuration. The done button calls the recorder once the minimum check passes, and q and r call
 * showLoading and hideLoading.
 */
package com.garbetix.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.garbetix.app.util.AppUtils;
import com.yixia.videoeditor.adapter.UtilityAdapter;
import com.yixia.weibo.sdk.MediaRecorderBase;
import com.yixia.weibo.sdk.MediaRecorderNative;
import com.yixia.weibo.sdk.VCamera;
import com.yixia.weibo.sdk.model.MediaObject;
import com.yixia.weibo.sdk.util.FileUtils;

import java.io.File;

public class RecordVideoAct extends BaseSessionAct implements MediaRecorderBase.OnEncodeListener, MediaRecorderBase.OnErrorListener {

    @InjectView(R.id.cameraView)
    SurfaceView cameraView; // 镜头
    @InjectView(R.id.btnBack)
    Button btnBack;
    @InjectView(R.id.btnLights)
    Button btnLights;
    @InjectView(R.id.btnSwitchCamera)
    Button btnSwitchCamera;
    @InjectView(R.id.progressbar)
    ProgressBar progressbar;

    @InjectView(R.id.btnVideoDelete)
    Button btnVideoDelete;
    @InjectView(R.id.btnTakeVideo)
    Button btnTakeVideo;
    @InjectView(R.id.btnVideoDone)
    Button btnVideoDone;

    @InjectView(R.id.layBottom)
    FrameLayout layBottom;

    private MediaRecorderBase recorder; // 录制控制器
    private MediaObject mediaObject;

    /**
     * Counted in whole seconds of capture. It is not reset on release, so repeated presses add up
     * until deleteVideo or the maximum resets it.
     */
    int elapsedSeconds = 0;
    int progress;
    /**
     * Limits in seconds: maxDuration drives the progress scale and the automatic stop, and
     * minDuration is the floor checked in doneRecordVideo.
     */
    private final int maxDuration = 30;
    private final int minDuration = 5;

    Handler handler = new Handler();
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // Percent of maxDuration, computed in float to avoid integer division: 3 seconds gives
            // 3/30*100 = 10, and 30 gives 100.
            progress = (int) (elapsedSeconds / (float) maxDuration * 100);
            progressbar.setProgress(progress);
            // At maxDuration the counter resets and capture stops without waiting for release;
            // otherwise the task reschedules itself one second later.
            if (elapsedSeconds >= maxDuration) {
                elapsedSeconds = 0;
                stopCapture();
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @OnClick(R.id.btnVideoDelete)
    void deleteVideo() {
        elapsedSeconds = 0;
        progressbar.setProgress(0);
        btnVideoDone.setVisibility(View.GONE);
        btnVideoDelete.setVisibility(View.GONE);
        if (null != mediaObject) {
            mediaObject.f();
        }
    }

    @OnClick(R.id.btnVideoDone)
    void doneRecordVideo() {
        if (null != mediaObject && mediaObject.c() < minDuration) {
            AppUtils.showToast(getApplicationContext(), R.string.toast_min_duration);
        } else {
            recorder.l();
        }
    }

    /**
     * 启动录制
     */
    private void startRecorder() {
        // The recorder is built once and reused across resumes; only h() runs on every call.
        if (null == recorder) {
            recorder = new MediaRecorderNative();
            recorder.a((MediaRecorderBase.OnErrorListener) this);
            recorder.a((MediaRecorderBase.OnEncodeListener) this);

            File f = new File(VCamera.b());
            if (!FileUtils.a(f)) {
                f.mkdirs();
            }

            // The current time in milliseconds is used both as the key and as the name appended to
            // the VCamera.b() directory path.
            String key = String.valueOf(System.currentTimeMillis());
            mediaObject = recorder.a(key, VCamera.b() + key);
            recorder.a(cameraView);
            recorder.a(cameraView.getHolder());
        }
        recorder.h();
    }

    /**
     * 开始拍摄
     */
    void startCapture() {
        if (null == recorder || null == recorder.d()) {
            return;
        }
        // Back, lights and camera switch stay disabled while capturing, and stopCapture re-enables
        // them.
        btnBack.setEnabled(false);
        btnLights.setEnabled(false);
        btnSwitchCamera.setEnabled(false);
        // The first tick is posted without delay, so elapsedSeconds becomes 1 as soon as capture
        // starts.
        handler.post(progressTask);
    }

    @Override
    public void a(int type) {

    }

    @Override
    public void a(int msg, int extra) {

    }

    @Override
    public void a(int type, String filePath) {

    }

    /**
     * 停止拍摄
     */
    void stopCapture() {
        if (null != recorder) {
            recorder.i();
        }
        btnBack.setEnabled(true);
        btnLights.setEnabled(true);
        btnSwitchCamera.setEnabled(true);
        btnVideoDelete.setVisibility(View.VISIBLE);
        btnVideoDone.setVisibility(View.VISIBLE);
        // Removing the callbacks stops the one-second ticks, leaving elapsedSeconds at its current
        // value for the next press.
        handler.removeCallbacks(progressTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_video_act);
        ButterKnife.inject(this);
        // Sizes the camera surface to the full screen width at a 4:3 height and pushes the bottom
        // panel down by the width. At 1080 pixels wide, the surface is 1440 tall and the panel
        // starts 1080 from the top.
        int width = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) layBottom
                .getLayoutParams();
        layParams.topMargin = width;
        layParams = (RelativeLayout.LayoutParams) cameraView.getLayoutParams();
        layParams.width = width;
        layParams.height = width * 4 / 3;
        cameraView.setLayoutParams(layParams);

        btnTakeVideo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()&MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        startCapture();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        stopCapture();
                        break;
                }
                // Returning true consumes ACTION_DOWN, which lets this view receive the later
                // ACTION_UP that stops capture.
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != recorder) {
            recorder.i();
            recorder.k();
        }
        UtilityAdapter.c();
    }

    @Override
    protected void onResume() {
        super.onResume();
        UtilityAdapter.c();
        UtilityAdapter.b();
        startRecorder();
    }

    @Override
    public void q() {
        showLoading();
    }

    @Override
    public void r() {
        hideLoading();
    }

    @Override
    public void s() {

    }
}
