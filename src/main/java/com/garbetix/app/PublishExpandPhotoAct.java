/*
 * Final step of posting an expanded photo: the user adds text, tags and a place, may choose Weibo
 * or Wechat sharing, and then publishes. publish gathers the form fields, falling back to stored
 * location values, and starts the upload task. On success the task calls startShare, which fills
 * the link, title and content from the returned note and sends to each selected platform. The
 * platform choice is held both in the selected state of the two share buttons and in
 * sharedPlatforms. prepareShare shares only when that set is non-empty. The photo trees come from
 * EditExpandPhotoAct in onCreate.
 */
package com.garbetix.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.amap.api.maps.model.LatLng;
import com.garbetix.app.frag.ExpandPhotoPreviewFrag;
import com.garbetix.app.model.ExpandMedia;
import com.garbetix.app.model.Links;
import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.preference.LocationPreference;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.util.EntryList;
import com.garbetix.app.util.StringUtils;
import com.garbetix.app.widget.NestedViewSwitcher.TreeNode;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PublishExpandPhotoAct extends BaseSessionAct {

    @InjectView(R.id.et_input)
    EditText et_input;
    @InjectView(R.id.iv_photo)
    ImageView iv_photo;
    @InjectView(R.id.tv_tag)
    TextView tv_tag;
    @InjectView(R.id.tv_address)
    TextView tv_address;
    @InjectView(R.id.btn_write_weibo)
    Button btn_write_weibo;
    @InjectView(R.id.btn_write_wxpy)
    Button btn_write_wxpy;

    private String tags;
    /**
     * Request codes for AddTagAct and ShareLocationAct; onActivityResult switches on them to tell
     * the two results apart.
     */
    private final int tagRequestCode = 0x10;
    private final int locationRequestCode = 0x11;
    /**
     * Set by the location picker; while these are empty or null, publish falls back to
     * LocationPreference values.
     */
    private String address = null;
    private String city = null;
    private LatLng location = null;

    /**
     * Created on the first publish and reused afterwards; the upload task shows it, updates it and
     * dismisses it.
     */
    ProgressDialog progressDialog;

    /**
     * Root nodes of the photo trees, taken in onCreate; the upload task and the preview fragment
     * both read this list.
     */
    List<TreeNode<NestedPhoto>> photoNodes = null;
    private UMSocialService socialService = null;
    /**
     * Names of authorized platforms. Only the Weibo authorization adds to it, and prepareShare
     * checks it to choose between sharing and closing.
     */
    Set<String> sharedPlatforms = new HashSet<String>();
    private String shareContent;
    private String shareUrl;
    private String shareTitle;
    private String shareImageUrl = null;

    private String appendTimestamp(String action) {
        // "webpage" becomes "webpage" followed by the current milliseconds; a null action gives
        // only the milliseconds.
        return action == null ? String.valueOf(System.currentTimeMillis()) : (action + System.currentTimeMillis());
    }

    private void shareToWeixin(int scene) {
        IWXAPI api = MyApplication.getInstance().getWxApi();
        // Nothing is sent while shareContent is empty, that is, before prepareShare has filled it.
        if (!StringUtils.isEmpty(shareContent)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);

            msg.title = shareTitle;
            msg.description = shareContent;
            Bitmap thumb = null;
            // The thumbnail comes from the cached copy of the author's small image when one is on
            // disk, and otherwise from a bundled placeholder.
            if(!TextUtils.isEmpty(shareImageUrl)){
                String filePath = AsyncImage.getCachedFilePath(getApplicationContext(), shareImageUrl);
                if(!TextUtils.isEmpty(filePath)){
                    thumb = BitmapFactory.decodeFile(filePath);
                }
            }

            if(thumb==null)
                thumb = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_512x320);
            // Thumbnail bytes are kept within 32768, i.e. 32 KB.
            byte[] thumbData = BitmapUtil.bitmapToBytesUnderLimit(thumb, 32768);
            msg.thumbData = thumbData;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = appendTimestamp("webpage");
            req.message = msg;
            // A scene of 0 posts to the Wechat timeline; any other value sends to a chat session.
            req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

            api.sendReq(req);
        }
    }

    /**
     * Opens this screen with tags, which onCreate shows and publish sends.
     */
    public static void start(Activity activity, String tags) {
        Intent intent = new Intent(activity, PublishExpandPhotoAct.class);
        intent.putExtra("tags", tags);

        activity.startActivity(intent);
    }

    // lets PublishTask reach the private prepareShare
    static void startShare(PublishExpandPhotoAct act, ExpandMedia media) {
        act.prepareShare(media);
    }

    private void authorizeWeibo(final SHARE_MEDIA platform) {
        final String target = platform.toString();
        // The social service is created once, on first use, with a Sina single sign-on handler;
        // onActivityResult forwards results to that handler.
        if (socialService == null) {
            socialService = UMServiceFactory.getUMSocialService("com.garbetix.app", RequestType.SOCIAL);
            socialService.getConfig().setSinaSsoHandler(new SinaSsoHandler());
        }

        // An existing authorization selects Weibo at once; otherwise selection waits for
        // onComplete in PublishExpandPhotoAct$1.
        if (UMInfoAgent.isOauthed(this, platform)) {
            sharedPlatforms.add(target);
            btn_write_weibo.setSelected(true);
        } else {
            socialService.doOauthVerify(PublishExpandPhotoAct.this, platform, new PublishExpandPhotoAct$1(this));
        }
    }

    private void prepareShare(ExpandMedia media) {
        if (!sharedPlatforms.isEmpty()) {
            showLoading();

            // Only the first link is used; with no links, shareUrl keeps its earlier value, which
            // is null on the first run.
            if (media != null && media.getLinks() != null && !media.getLinks().isEmpty())
                shareUrl = ((Links) media.getLinks().get(0)).getHref();
            String userName = media.getUser().getUsername();
            shareContent = getResources().getString(R.string.share_media_content, userName, shareUrl);

            // The title falls back to the author's name when the note has no text.
            if (TextUtils.isEmpty(media.getText()))
                shareTitle = userName;
            else
                shareTitle = media.getText();
            shareImageUrl = media.getUser().getSmall_img();
            shareToSelectedPlatforms();
        } else {
            // With no authorized platform, the screen closes right after publishing.
            exitActivity();
        }
    }

    /**
     * Hides the loading shown by prepareShare and then finishes; the share listener calls this
     * too.
     */
    final void exitActivity() {
        hideLoading();
        finish();
    }

    private void shareToSelectedPlatforms() {
        if (!isFinishing()) {
            // Wechat is sent first. If Weibo is not also selected, the screen closes here;
            // otherwise it stays open until the Weibo share listener closes it.
            if (btn_write_wxpy.isSelected()) {
                //Share to Wechat
                shareToWeixin(0);
                if (!btn_write_weibo.isSelected())
                    exitActivity();
            }

            if (btn_write_weibo.isSelected()) {
                // socialService exists here, because authorizeWeibo creates it before the Weibo
                // button can become selected.
                socialService.setShareContent(shareContent);
                socialService.setAppWebSite(shareUrl);
                Bitmap imageBitmap = null;
                if(!TextUtils.isEmpty(shareImageUrl)){
                    String filePath = AsyncImage.getCachedFilePath(getApplicationContext(), shareImageUrl);
                    if(!TextUtils.isEmpty(filePath)){
                        imageBitmap = AsyncImage.getFileBitmap(filePath);
                    }
                }

                if(imageBitmap==null)
                    imageBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_512x320);
                UMImage umImage = new UMImage(PublishExpandPhotoAct.this, imageBitmap);
                socialService.setShareImage(umImage);
                SHARE_MEDIA target = SHARE_MEDIA.SINA;
                // Closing after the Weibo send happens in PublishExpandPhotoAct$2 once the result
                // arrives.
                socialService.directShare(PublishExpandPhotoAct.this, target, new PublishExpandPhotoAct$2(this));
            }
        }
    }

    @OnClick(R.id.btn_back)
    void onBack() {
        finish();
    }

    @OnClick(R.id.btn_done)
    void onDone() {
        publish();
    }

    @OnClick(R.id.rl_tag)
    void addTag() {
        AddTagAct.start(this, tagRequestCode);
    }

    @OnClick(R.id.rl_editaddress)
    void addLocation() {
        ShareLocationAct.startForAddress(this, locationRequestCode);
    }

    @OnClick(R.id.btn_write_weibo)
    void shareWeibo() {
        authorizeWeibo(SHARE_MEDIA.SINA);
    }

    @OnClick(R.id.btn_write_wxpy)
    void shareWeixinPy() {
        // Wechat needs no authorization; the button's selected state alone records the choice.
        btn_write_wxpy.setSelected(true);
    }

    @OnClick(R.id.iv_photo)
    void onPhotoClick() {
        // The preview fragment is added once under its class-name tag and only shown again after
        // that, so repeated taps do not stack copies.
        Fragment existed = getSupportFragmentManager().findFragmentByTag(ExpandPhotoPreviewFrag.className);
        if (existed == null) {
            ExpandPhotoPreviewFrag frag = ExpandPhotoPreviewFrag.newInstance(photoNodes);
            getSupportFragmentManager().beginTransaction().add(R.id.rl_root, frag, ExpandPhotoPreviewFrag.className).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(existed).commitAllowingStateLoss();
        }
    }

    void publish() {
        EntryList<String, Object> params = new EntryList<String, Object>();

        // ak is always sent; text is sent only when it is non-empty.
        params.add("ak", UserPreference.getUserKey(getApplicationContext()));
        String text = et_input.getText().toString();
        if(!TextUtils.isEmpty(text))
            params.add("text", text);
        //location
        if (TextUtils.isEmpty(address)) address = LocationPreference.getAddress(getApplicationContext());
        if (!TextUtils.isEmpty(address))
            params.add("address", address);
        String country = LocationPreference.getCountry(getApplicationContext());
        if(!TextUtils.isEmpty(country))
            params.add("country", country);
        if (TextUtils.isEmpty(city)) city = LocationPreference.getCity(getApplicationContext());
        if (!TextUtils.isEmpty(city))
            params.add("city", city);

        String lat;
        String lng;
        // Picker coordinates are preferred and stored strings are the fallback; lat and lng are
        // added in either case.
        if (location != null) {
            lat = String.valueOf(location.latitude);
            lng = String.valueOf(location.longitude);
        } else {
            lat = LocationPreference.getLatitude(getApplicationContext());
            lng = LocationPreference.getLongitude(getApplicationContext());
        }
        params.add("location.lat", lat);
        params.add("location.lng", lng);

        if (!TextUtils.isEmpty(tags)) params.add("tags", tags);

        // Horizontal style, so the task's 0–100 progress shows as a bar.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        }

        PublishExpandPhotoAct$PublishTask uploadTask = new PublishExpandPhotoAct$PublishTask(this, params);
        uploadTask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The SSO handler sees each result first, because the Weibo authorization flow returns
        // through this callback.
        if (socialService != null) {
            UMSsoHandler ssoHandler = socialService.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case tagRequestCode:
                    String tag = data.getStringExtra("tags");
                    tv_tag.setText(tag);
                    // Spaces become semicolons: "cat dog" is sent as "cat;dog" while the label
                    // keeps the spaces.
                    tags = tag.replaceAll(" ", ";");
                    break;
                case locationRequestCode:
                    address = data.getStringExtra("address");
                    city = data.getStringExtra("city");
                    // Any of these may come back null; publish then falls back to stored values
                    // for address, city and coordinates.
                    location = data.getParcelableExtra("location");
                    if (!TextUtils.isEmpty(address))
                        tv_address.setText(address);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(ExpandPhotoPreviewFrag.className);
        // A visible preview gets the back press and closes itself, so the screen stays open.
        if (frag != null && frag.isVisible()) {
            ((ExpandPhotoPreviewFrag) frag).onExit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish_expand_photo);
        // Views must be injected before tv_tag and iv_photo are used below.
        ButterKnife.inject(this);

        setLoginRequired(false);

        tags = getIntent().getStringExtra("tags");
        if (!TextUtils.isEmpty(tags)) {
            tv_tag.setText(tags);
        }

        // The cover is the first root photo that is not text; if every root is text, iv_photo is
        // left unset.
        photoNodes = EditExpandPhotoAct.currentNodes();
        for (int i = 0; i < photoNodes.size(); i++) {
            NestedPhoto photo = photoNodes.get(i).data;
            if (!photo.isText()) {
                String img = photo.getImg();
                AsyncImage.displayFile(PublishExpandPhotoAct.this, new File(img), iv_photo);
                break;
            }
        }
    }
}
