/*
 * Lets the user describe, tag and locate a recorded video, then either keep it as a local draft or
 * publish it. The screen opens with either an existing VideoDraft or a bare file path, fills the
 * form from it, and binds TaskService so publish can hand the draft over through ITaskService.
 * saveDraft is the common step for both buttons: it checks the file, fills the draft from the
 * form, picked results and LocationPreference fallbacks, and stores it through DBManager before
 * the screen finishes. Tag and location picks come back through onActivityResult.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.amap.api.maps.model.LatLng;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.db.model.VideoDraft;
import com.garbetix.app.frag.PublishVideoPreviewFrag;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.LogUtil;

import java.io.File;

public class PublishVideoAct extends BaseSessionAct {

    /**
     * 启动
     */
    public static void startWithDraft(Activity activity, VideoDraft draft) {
        // The draft travels as a parcelable under "data", the key onCreate checks first.
        Intent intent = new Intent(activity, PublishVideoAct.class);
        intent.putExtra("data", draft);
        activity.startActivity(intent);
    }

    /**
     * 启动
     */
    public static void startWithPath(Activity activity, String path) {
        // Only the path is passed, and onCreate uses it when no "data" extra is present.
        Intent intent = new Intent(activity, PublishVideoAct.class);
        intent.putExtra("path", path);
        activity.startActivity(intent);
    }

    @InjectView(R.id.et_input)
    EditText et_input;
    @InjectView(R.id.iv_photo)
    ImageView iv_photo;
    @InjectView(R.id.tv_tag)
    TextView tv_tag;
    @InjectView(R.id.tv_address)
    TextView tv_address;

    /**
     * These request codes are compile-time constants, so onActivityResult can use them as switch
     * case labels.
     */
    private final int tagRequestCode = 16;
    private final int locationRequestCode = 17;

    private String address = null;      // 位置
    private String city = null;         // 城市
    private LatLng location = null;     // 坐标点
    /**
     * Holds tags joined by semicolons, either as produced in onActivityResult or as loaded from a
     * draft.
     */
    private String tags;                // 标签
    private String path = null;         // 视频文件路径
    /**
     * Null for a fresh recording until saveDraft creates one, then reused so later saves fill the
     * same object.
     */
    private VideoDraft draft = null;    // 草稿

    /**
     * 绑定任务服务
     */
    private void bindTaskService(){
        Intent service = new Intent(this, TaskService.class);
        // Binding is asynchronous, so taskService stays null until onServiceConnected runs.
        bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解绑任务服务
     */
    private void unbindTaskService(){
        unbindService(serviceConnection);
    }

    /**
     * 任务服务连接
     */
    ITaskService taskService = null;
    /**
     * taskService is the only state these callbacks touch; publish reads it and treats null as not
     * connected.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            taskService = ITaskService.Stub.asInterface(service);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            taskService = null;
        }
    };

    /**
     * 保存草稿
     */
    private boolean saveDraft() {
        // The file is checked on every save because onCreate only warns when it is missing and
        // leaves the screen open.
        File video = new File(path);
        if (!video.exists()) {
            AppUtils.showToast(getApplicationContext(), R.string.toast_video_not_exist);
            return false;
        }
        if (draft == null) {
            draft = new VideoDraft();
        }
        draft.setMyId(UserPreference.getUserId(this));
        String text = et_input.getText().toString();
        draft.setText(text);
        // An empty address or city falls back to the stored LocationPreference value. The fallback
        // is written back into the field, so later saves reuse it.
        if (TextUtils.isEmpty(address)) {
            address = LocationPreference.getAddress(getApplicationContext());
        }
        draft.setAddress(address);
        if (TextUtils.isEmpty(city)) {
            city = LocationPreference.getCity(getApplicationContext());
        }
        draft.setCity(city);
        String latitude;
        String longitude;
        // Coordinates come from a picked or restored LatLng as strings; without one, the
        // preference strings are used unchanged.
        if (location != null) {
            latitude = String.valueOf(location.latitude);
            longitude = String.valueOf(location.longitude);
        } else {
            latitude = LocationPreference.getLatitude(getApplicationContext());
            longitude = LocationPreference.getLongitude(getApplicationContext());
        }
        draft.setLatitude(latitude);
        draft.setLongitude(longitude);
        draft.setTags(tags);
        // The timestamp is refreshed on every save, including re-saves of an existing draft.
        draft.setTime(System.currentTimeMillis());
        draft.setPath(path);
        DBManager.getInstance(this).saveVideoDraft(draft);
        return true;
    }

    @OnClick(R.id.titlebar_btn_right)
    void onDone() {
        publish();
    }

    @OnClick(R.id.publish_tag)
    void addTag() {
        AddTagAct.start(this, tagRequestCode);
    }

    @OnClick(R.id.publish_pos)
    void addLocation() {
        ShareLocationAct.startForAddress(this, locationRequestCode);
    }

    @OnClick(R.id.publish_draft)
    void saveToDrafts() {
        if (saveDraft()) {
            AppUtils.showToast(getApplicationContext(), R.string.toast_draft_saved);
            finish();
        }
    }

    void publish() {
        // The draft is stored locally first, so it is kept even when the service call below fails.
        if (saveDraft()) {
            // Without a connected service, the draft stays saved but the screen remains open with
            // an error toast.
            if (taskService == null) {
                AppUtils.showToast(getApplicationContext(), R.string.toast_publish_error);
                return;
            }
            try {
                // The draft crosses the binder here; on RemoteException the screen stays open so
                // the user can retry.
                taskService.saveDraft(draft);
                AppUtils.showToast(getApplicationContext(), R.string.toast_publish_video);
                finish();
            } catch (RemoteException e) {
                AppUtils.showToast(getApplicationContext(), R.string.toast_publish_error);
                LogUtil.logException(e);
            }
        }
    }

    /**
     * 点击缩略图
     */
    @OnClick(R.id.iv_photo)
    void onPhotoClick() {
        // The preview fragment is added once with a tag and shown again on later clicks instead of
        // being re-created.
        Fragment frag = getSupportFragmentManager().findFragmentByTag(PublishVideoPreviewFrag.TAG);
        if (frag == null) {
            PublishVideoPreviewFrag fragment = PublishVideoPreviewFrag.newInstance(path);
            // commitAllowingStateLoss lets the transaction proceed even after state has been
            // saved, at the cost of it not being restored.
            getSupportFragmentManager().beginTransaction().add(R.id.layout_video_preview, fragment, PublishVideoPreviewFrag.TAG).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(frag).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks leave the current values untouched.
        if (resultCode == RESULT_OK) {
            switch(requestCode) {
                case tagRequestCode:
                    String tag = data.getStringExtra("tags");
                    tv_tag.setText(tag);
                    // The label keeps spaces while the stored form uses semicolons, so "a b c"
                    // becomes "a;b;c".
                    tags = tag.replaceAll(" ", ";");
                    break;
                case locationRequestCode:
                    address = data.getStringExtra("address");
                    city = data.getStringExtra("city");
                    // A picked LatLng replaces any coordinates restored from a draft, and the
                    // label only changes when an address came back.
                    location = data.getParcelableExtra("location");
                    if (!TextUtils.isEmpty(address)) {
                        tv_address.setText(address);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(PublishVideoPreviewFrag.TAG);
        // While the preview is visible, back is passed to it instead of closing the screen.
        if (null != frag && frag.isVisible()) {
            ((PublishVideoPreviewFrag) frag).onExit();
        } else {
           super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publish_video_act);
        ButterKnife.inject(this);
        setLoginRequired(false);
        // The service is bound before the ownership check, so the early finish below still reaches
        // onDestroy's unbind.
        bindTaskService();

        draft = getIntent().getParcelableExtra("data");
        if (null != draft) {
            int userId = UserPreference.getUserId(this);
            // A draft saved under another user id is refused and the screen closes.
            if (userId != draft.getMyId()) {
                AppUtils.showToast(getApplicationContext(), R.string.toast_not_your_draft);
                finish();
                return;
            }
            // 设置文件路径
            path = draft.getPath();
            // 设置描述
            String text = draft.getText();
            et_input.setText(text);
            // 设置标签
            tags = draft.getTags();
            if (!TextUtils.isEmpty(tags)) {
                tv_tag.setText(tags);
            }
            // 设置位置
            address = draft.getAddress();
            if (!TextUtils.isEmpty(address)) {
                tv_address.setText(address);
            }
            // 设置城市
            city = draft.getCity();
            // 设置坐标点
            try {
                String latitude = draft.getLatitude();
                String longitude = draft.getLongitude();
                // If either coordinate string does not parse, location stays null and saveDraft
                // later falls back to LocationPreference.
                double lat = Double.valueOf(latitude);
                double lng = Double.valueOf(longitude);
                location = new LatLng(lat, lng);
            } catch(NumberFormatException e) {
                LogUtil.logException(e);
            }
        } else {
            // 设置文件路径
            path = getIntent().getStringExtra("path");
        }

        File file = new File(path);
        // A missing file only shows a toast here; saving is blocked later by saveDraft's own
        // check.
        if (!file.exists()) {
            AppUtils.showToast(getApplicationContext(), R.string.toast_video_not_exist);
        } else {
            AsyncImage.displayFileExact(getApplicationContext(), file, iv_photo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindTaskService();
    }
}
