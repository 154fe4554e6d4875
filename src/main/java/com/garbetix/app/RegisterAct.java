/*
 * Final registration step. The mobile number, verification code and password come in as intent
 * extras, and the user adds a name, a city, a gender and an avatar. The avatar goes from camera or
 * gallery through a crop back into imageUri, which is kept across recreation. submit checks the
 * name, city and avatar, md5-hashes the password and sends everything, with the avatar file, as
 * one multipart request answered by RegisterAct$3 or RegisterAct$4. A panel inflated from a
 * ViewStub on first use fades in from the title button and fades out again.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.frag.GenderDialog;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.model.Place;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.volley.MultiPartRequest;
import com.garbetix.app.volley.UserResponse;

import java.io.File;

public class RegisterAct extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the city picker, 256, kept apart from the image request codes 1 to 3
     * handled in onActivityResult.
     */
    public final int cityRequestCode = 0x100;

    private final String tag = RegisterAct.class.getName();

    private EditText usernameInput;
    private ImageView avatarView = null;
    private TextView genderText, placeText;
    private String password, placeName, mobile, mobileCode;

    /**
     * gender starts at 2, a value neither choice uses, so the first update in onCreate always
     * changes it; placeId stays 0 until a city is picked.
     */
    private int placeId,gender = 2;

    private OptionListDialog avatarDialog = null;

    /**
     * Package-private so RegisterAct$1 can store the camera Uri here; it holds the camera file
     * first and then the cropped result.
     */
    Uri imageUri = null;
    private View popupView;
    private GenderDialog genderDialog = null;

    /**
     * The three values are only passed on through extras and read again in onCreate; nothing is
     * checked here.
     */
    public static void start(Activity activity, String mobile, String password, String mobileCode) {
        Intent intent = new Intent(activity, RegisterAct.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("mobileCode", mobileCode);
        intent.putExtra("password", password);
        activity.startActivity(intent);
    }

    // lets the gender dialog listener reach the private setter
    static void changeGender(RegisterAct activity, int sex) {
        activity.shareToWeChat(sex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeping the Uri lets a camera or crop result still find its file if the activity is
        // recreated while another app is in front.
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before setContentView, so onActivityResult sees the Uri that was saved.
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        setContentView(R.layout.act_register);
        avatarView = (ImageView) findViewById(R.id.ib_userinfo_avatar);
        usernameInput = (EditText) findViewById(R.id.et_userinfo_name);
        genderText = (TextView) findViewById(R.id.tv_userinfo_gender);
        placeText = (TextView) findViewById(R.id.tv_cur_place);
        placeText.setOnClickListener(this);
        // With gender at 2 this call always takes effect: gender becomes 0 and the label reads
        // female.
        shareToWeChat(0);

        mobile = getIntent().getStringExtra("mobile");
        mobileCode = getIntent().getStringExtra("mobileCode");
        password = getIntent().getStringExtra("password");
    }

    /**
     * The label is updated only on a real change: a call with 1 while gender is already 1 does
     * nothing, and any value other than 0 shows male.
     */
    private void shareToWeChat(int sex) {
        if (gender != sex) {
            gender = sex;
            if (gender == 0) {
                genderText.setText(R.string.female);
            } else {
                genderText.setText(R.string.male);
            }
        }
    }

    /**
     * Shows the cropped file in the avatar view, and does nothing if no image was kept.
     */
    private void checkIn(){
        if(imageUri != null){
            String path = imageUri.getPath();
            AsyncImage.displayFile(this,new File(path),avatarView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled camera or crop wrote no file, so imageUri is dropped; other cancelled or
        // failed results are ignored.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1:
                    // Camera result: the photo sits in the file at imageUri, which is cropped, and
                    // the Uri returned by the crop replaces it.
                    imageUri = AppUtils.cropImage(this,imageUri);
                    break;
                case 2:
                    // Gallery result: the picked content Uri comes in the result data and is
                    // cropped in the same way.
                    imageUri = AppUtils.cropImage(this,data.getData());
                    break;
                case 3:
                    // The crop is done, so the image is shown.
                    checkIn();
                    break;
                case cityRequestCode:
                    String province = data.getStringExtra("province");
                    Place place = (Place) data.getSerializableExtra("data");
                    placeName = place.getName();
                    placeId = place.getId();
                    // When the place is the province itself its name appears once; otherwise the
                    // names are joined with no separator, so province A and place B show AB.
                    if (placeName.equals(province)) {
                        placeText.setText(placeName);
                    } else {
                        placeText.setText(province + placeName);
                    }
                    break;
            }
        } else if (requestCode == 1 || requestCode == 3) {
            imageUri = null;
        }
    }

    /**
     * Builds the avatar option dialog on the first tap and reuses it on later taps.
     */
    void afterSetContentView() {
        if (avatarDialog == null) {
            avatarDialog = new OptionListDialog(R.string.select_picture_remind,
                    R.array.avatar_options, new RegisterAct$1(this));
        }
        showDialogFragment(avatarDialog);
    }

    void downloadPhotos(){
        if (popupView == null) {
            // A ViewStub can be inflated only once, so the inflated panel is kept in popupView and
            // later calls reuse it.
            ViewStub stub = (ViewStub) findViewById(R.id.vs_cancel_area);
            popupView = stub.inflate();
        }

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in);
        popupView.setVisibility(View.VISIBLE);
        popupView.startAnimation(animation);
    }

    /**
     * Builds the gender dialog once; the choice reaches the label through changeGender.
     */
    void cancelRequests(){
        if (genderDialog == null) {
            genderDialog = new GenderDialog(new RegisterAct$2(this));
        }
        showDialogFragment(genderDialog);
    }

    @Override
    public void onClick(View v) {
        // Sends each click to its action by view id, and unknown ids are ignored.
        switch (v.getId()) {
            case R.id.tv_cur_place:
                ChooseCityAct.start(this, cityRequestCode);
                break;
            case R.id.mTitleLeftBtn:
                finish();
                break;
            case R.id.ib_userinfo_avatar:
                afterSetContentView();
                break;
            case R.id.tv_userinfo_gender:
                cancelRequests();
                break;
            case R.id.mTitleRightBtn:
                submit();
                break;
            case R.id.share_line:
                shareToSelected();
                break;
            case R.id.mTitleCenterBtn:
                downloadPhotos();
                break;
            default:
                break;
        }
    }

    /**
     * Fades the panel out only while it is visible; onBackPressed calls this only after checking
     * that popupView is non-null and visible.
     */
    void shareToSelected(){
        if (popupView.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
            popupView.startAnimation(animation);
            // INVISIBLE keeps the panel's space in the layout while it is hidden.
            popupView.setVisibility(View.INVISIBLE);
        }
    }

    private void submit() {
        String username = usernameInput.getText().toString();

        if (TextUtils.isEmpty(username)) {
            AppUtils.showToast(getApplicationContext(), R.string.place_input_name);
            return;
        }

        // placeId stays 0 until onActivityResult stores the id of the picked place, so 0 means no
        // city yet.
        if (placeId == 0) {
            String remind = getResources().getString(R.string.place_select_you);
            remind += getResources().getString(R.string.city);
            AppUtils.showCharSequenceToast(getApplicationContext(), remind);
            return;
        }

        if (imageUri == null) {
            AppUtils.showToast(getApplicationContext(), R.string.place_select_avatar);
            return;
        }

        // The plain password from the intent is hashed only here, just before sending.
        String hashedPassword = AppUtils.md5(password);
        showLoadingDialog();

        MultiPartRequest<UserResponse> request = new MultiPartRequest<>(
                APPConstant.o, UserResponse.class, new RegisterAct$3(this),
                new RegisterAct$4(this));

        request.addStringUpload("password", hashedPassword);
        request.addStringUpload("username", username);
        request.addStringUpload("mobile", mobile);
        request.addStringUpload("mobileCode", mobileCode);
        request.addStringUpload("place_id", String.valueOf(placeId));
        // After onCreate, sex is 0 for female or 1 for male.
        request.addStringUpload("sex", String.valueOf(gender));

        if (imageUri != null){
            String path = imageUri.getPath();
            // The avatar is sent as the file part named file, read from the path of imageUri.
            request.addFileUpload("file", new File(path));
        }

        // The request is queued with the class name as its tag.
        addRequest(request, tag);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel, and only a further press leaves the screen.
        if (popupView != null && popupView.getVisibility() == View.VISIBLE) {
            shareToSelected();
        } else {
            super.onBackPressed();
        }
    }
}
