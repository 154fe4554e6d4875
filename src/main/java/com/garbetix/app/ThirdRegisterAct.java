/*
 * Completes sign-up for a user arriving from a third-party login. The launch bundle prefills name,
 * gender, login type, third-party uid and an avatar URL, and the avatar is downloaded to a local
 * file at startup. The user may replace the photo by camera or gallery, which runs through
 * onActivityResult into cropping and display, and picks a place through ChooseCityAct, which fills
 * city and placeId. Submitting checks name, place and photo and posts a multipart request. On
 * success it stores the user, sends city and place in a follow-up update and opens the main tabs.
 * photoUri and photoFile are shared by the photo steps, the download and the submit.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.GenderDialog;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.model.Place;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.FileDownloadTask;
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.task.UpdateUserInfoTask;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.volley.MultiPartRequest;
import com.garbetix.app.volley.UserResponse;
import com.garbetix.app.volley.VolleyEntry;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThirdRegisterAct extends BaseActivity implements View.OnClickListener {
	private final String tag = ThirdRegisterAct.class.getName();
	private TextView genderText;
	private TextView cityText;
	private String city;
	/**
	 * Request code for the place picker, kept apart from the codes 1, 2 and 3 that
	 * onActivityResult treats as photo steps.
	 */
	public final int cityRequestCode = 0x100;
	/**
	 * Stays 0 until a place is chosen; submitting checks for 0 to require a choice.
	 */
	private int placeId;
	private int loginType;
	private String thirdUid;
	ImageView avatarView = null;

	private EditText nameEdit = null;
	/**
	 * Gender code sent as "sex"; shareToWeChat shows the female label for 0 and the male label for
	 * any other value. The starting 2 differs from both 0 and 1, so the first call with either
	 * always updates the label.
	 */
	private int sex = 2;
		
	private OptionListDialog photoOptionDialog = null;
	/**
	 * Target of the camera or crop step. It is saved across recreation because the camera result
	 * (code 1) is cropped from this field rather than from the returned data.
	 */
	Uri photoUri = null;
	/**
	 * File uploaded on submit; set by the avatar download, and replaced at submit time by
	 * photoUri's path when a photo was taken or picked.
	 */
	File photoFile = null;
	private GenderDialog genderDialog = null;
	
	
	/**
	 * The bundle must carry the keys onCreate reads ("username", "sex", "type", "uid", "avatar");
	 * onCreate reads it without a null check.
	 */
	public static void launch(Activity activity, Bundle bundle) {
		Intent intent = new Intent(activity, ThirdRegisterAct.class);
		intent.putExtra("activity_user_info", bundle);
		activity.startActivity(intent);
	}
	
	
	/**
	 * Shows the image at photoUri's path in the avatar view; called when the crop result (code 3)
	 * arrives.
	 */
	private void cancelRequests() {
		if (photoUri != null) {
			String p = photoUri.getPath();
			AsyncImage.displayFile(this, new File(p), avatarView);
		}
	}
	
	/**
	 * Submits registration. Checks run in the order name, place, photo, and each failure shows a
	 * toast and stops; a photoUri from the camera or gallery takes precedence over the downloaded
	 * avatar.
	 */
	private void downloadPhotos() {
		String name = nameEdit.getText().toString();
		if (TextUtils.isEmpty(name)) {
			AppUtils.showToast(getApplicationContext(), R.string.name_required);
			return ;
		}
		
		if (photoUri != null) {
			String p = photoUri.getPath();
			photoFile = new File(p);
		}
		// The toast text is place_required followed directly by places_choose_hint.
		if (placeId == 0) {
			Resources res = getResources();
			String hint = res.getString(R.string.place_required);
			hint+=res.getString(R.string.places_choose_hint);
			AppUtils.showCharSequenceToast(getApplicationContext(), hint);
			return ;
		}
		if (photoFile == null) {
			AppUtils.showToast(getApplicationContext(), R.string.photo_required);
			return ;
		}
		
		
		// Both the success and the error listener dismiss this dialog, so every outcome closes it.
		showLoadingDialog();
		MultiPartRequest<UserResponse> mr = new MultiPartRequest<UserResponse>(APPConstant.URL_THIRD_REGISTER, 
			UserResponse.class, new Response.Listener<UserResponse>() {
			@Override
			public void onResponse(UserResponse response) {
				dismissLoadingDialog();
				// handleResponse decides success, and only then is the returned user stored.
				boolean isSuccessful = AppUtils.handleResponse(ThirdRegisterAct.this, response);
				if (isSuccessful) {
					onRegisterSuccess(response);
				}
			}},
			new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissLoadingDialog();
				AppUtils.showGenericError(getApplicationContext());
			}
		});
		// Login type and uid identify the third-party account, username and sex come from the
		// form, and the photo goes as the "file" part.
		mr.addStringUpload("type", String.valueOf(loginType));
		mr.addStringUpload("uid", thirdUid);
		mr.addStringUpload("username", name);
		mr.addStringUpload("sex", String.valueOf(sex));
		if (photoFile != null) {
			mr.addFileUpload("file", photoFile);
		}
		// The request is queued under this activity's tag.
		addRequest(mr, tag);
	}
	
	/**
	 * Stores the returned user in preferences and the database before the broadcast and the city
	 * update. It then opens the main tabs and finishes, so back does not return to registration.
	 */
	void onRegisterSuccess(UserResponse response) {
		AppUtils.showToast(getApplicationContext(), R.string.register_success_hits);
		User user = response.getData().getUser();
		UserPreference.saveUser(getApplicationContext(), user);
		DBManager.getInstance(getApplicationContext()).saveUser(user);
		AppUtils.sendRegisterSuccessBroadcast(getApplicationContext());
		shareToSelected();
		MainTabAct.start(this);
		finish();
	}
	
	/**
	 * The registration request carries no city or place, so they are sent here in a separate
	 * UpdateUserInfoTask; null is passed as its second argument and no result is handled here.
	 */
	private void shareToSelected() {
		List<VolleyEntry> params = new ArrayList<VolleyEntry>();
		params.add(new VolleyEntry("city", city));
		params.add(new VolleyEntry("place_id", String.valueOf(placeId)));
		new UpdateUserInfoTask(getApplicationContext(), 
				null, params).execute();
	}
	
	/**
	 * Shows the gender dialog, built once and reused. Choice 0 sets sex to 1 and any other choice
	 * sets 0, through shareToWeChat.
	 */
	void afterSetContentView() {
		if (genderDialog == null) {
			genderDialog = new GenderDialog(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which) {
					case 0:
						shareToWeChat(1);
						break;
					default:
						shareToWeChat(0);
						break;
					}
				}
			});
		}
		showDialogFragment(genderDialog);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are acted on. In the photo cases the Uri returned by cropImage
		// replaces photoUri, so case 3 can display it.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			case 1: // photo taken with the camera
				photoUri = AppUtils.cropImage(ThirdRegisterAct.this, photoUri);
				break;
			case 2: // image picked from the gallery (AppUtils.pickImage asks with 2)
				// Gallery results carry the picked image in data, unlike the camera case.
				Uri uri = data.getData();
				photoUri = AppUtils.cropImage(ThirdRegisterAct.this,uri);
				break;
			case 3: // cropped image is ready
				cancelRequests();
				break;
			// The picker returns the province as a string and the Place under "data"; the Place's
			// name and id become city and placeId.
			case cityRequestCode:
				String province = data.getStringExtra("province");
				Place place = (Place) data.getSerializableExtra("data");
				city = place.getName();
				placeId = place.getId();
				// When the place name equals the province only one is shown; otherwise the two are
				// joined with no separator, e.g. province "X" and city "Y" give "XY".
				if (city.equals(province)) {
					cityText.setText(city);
				} else {
					cityText.setText(province + city);
				}
				break;
			}
		} else if (requestCode == 1 || requestCode == 3) {
			// A cancelled camera or crop wrote no file, so the avatar from onCreate stays in use.
			photoUri = null;
		}
	}
	
	/**
	 * Sets the gender code and its label; passing the current code changes nothing.
	 */
	private void shareToWeChat(int sex) {
		if (this.sex != sex) {
			this.sex = sex;
			if (this.sex == 0) {
				this.genderText.setText(R.string.gender_female);
			} else {
				this.genderText.setText(R.string.gender_male);
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("photoUri", photoUri);
	}

	/**
	 * photoUri is restored before any view work, so a pending camera or crop result can use it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		setContentView(R.layout.act_third_register);
		avatarView = (ImageView) findViewById(R.id.ic_my_avatar);
		nameEdit = (EditText) findViewById(R.id.edit_text_name);
		genderText = (TextView) findViewById(R.id.text_gender);
		cityText = (TextView) findViewById(R.id.text_city);
		cityText.setOnClickListener(this);
		
		// A blank username leaves the name field empty. The gender code goes through shareToWeChat
		// to set its label.
		Bundle infoBundle = getIntent().getBundleExtra("activity_user_info");
		String userName = infoBundle.getString("username");
		int sex1 = infoBundle.getInt("sex");
		loginType = infoBundle.getInt("type");
		thirdUid = infoBundle.getString("uid");
		String avatarUrl = infoBundle.getString("avatar");
		shareToWeChat(sex1);
		if (!TextUtils.isEmpty(userName)) {
			nameEdit.setText(userName);
		}
		// Downloads the third-party avatar into DOWNLOAD_DIR with a loading dialog while it runs.
		// On success the saved file becomes photoFile and is shown. On failure photoFile stays
		// null, so submit asks for a photo unless one is picked.
		FileDownloadTask task = new FileDownloadTask(APPConstant.DOWNLOAD_DIR, avatarUrl, new TaskListener() {
			@Override
			public void onStart() {
				showLoadingDialog();
			}

			@Override
			public void onResult(boolean success, Bundle result) {
				dismissLoadingDialog();
				if (success) {
					String path = result.getString("path");
					photoFile = new File(path);
					AsyncImage.displayFile(getApplicationContext(), photoFile, avatarView);
				}
			}});
		task.execute();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ic_my_avatar:
			// The option dialog is built once. Choice 0 opens the camera and keeps the Uri it
			// returns for the result, and choice 1 opens the gallery, whose result comes back with
			// code 2.
			if (photoOptionDialog == null) {
				photoOptionDialog = new OptionListDialog(R.string.photo_option_title, 
						R.array.photo_options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int choice) {
						switch(choice) {
						case 0:
							photoUri = AppUtils.launchCamera(ThirdRegisterAct.this);
							break;
						case 1:
							AppUtils.pickImage(ThirdRegisterAct.this);	
							break;
						}
					}
				});
			}
			showDialogFragment(photoOptionDialog);
			break;
		case R.id.text_city:
			// The picker's answer arrives in onActivityResult under cityRequestCode.
			ChooseCityAct.start(this, cityRequestCode);
			break;
		case R.id.text_gender:
			afterSetContentView();
			break;
		case R.id.ic_back:
			finish();
			break;
		case R.id.text_submit:
			downloadPhotos();
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session is resumed and paused in step with the activity lifecycle.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
}
