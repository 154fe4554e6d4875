/*
 * Lets the signed-in user change their nickname, avatar photo and home background, where the
 * background is chosen among six sample drawables shown in a grid. The avatar path runs from an
 * option dialog to the camera or gallery, then to a crop step, then to an upload. Each step
 * returns through onActivityResult, and photoUri carries the image between steps. On save, check
 * compares the edited name and the grid position with the values loaded in onCreate and starts one
 * request for each value that changed. The two waiting flags let requestComplete close the screen
 * only after every started request has succeeded.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.adapter.UserBgGridAdapter;
import com.garbetix.app.db.DBManager;
import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.model.User;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.task.UpdateUserInfoTask;
import com.garbetix.app.task.UploadHeadTask;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.volley.BasicRequest;
import com.garbetix.app.volley.CodeResponse;
import com.garbetix.app.volley.VolleyEntry;
import com.garbetix.app.widget.ExpandGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonHeadAct extends BaseSessionAct implements AdapterView.OnItemClickListener {

	private final String TAG = PersonHeadAct.class.getName();
	
	private ImageView iv_head;
	private EditText et_input;
	
	private ExpandGridView photoGridV = null;
	private UserBgGridAdapter mAdapter = null;
	private OptionListDialog optionDialog = null;
	/**
	 * Holds the camera's output target first and is then replaced by the crop result. It is
	 * written to the instance state so that it survives if the activity is recreated.
	 */
	private Uri photoUri = null;
	/**
	 * A grid position indexes this array, and the same position is the value sent to the server
	 * and stored locally as the background.
	 */
	private int[] sampleArr = {R.drawable.bg_user_sample_01,R.drawable.bg_user_sample_02,R.drawable.bg_user_sample_03,
			R.drawable.bg_user_sample_04,R.drawable.bg_user_sample_05,R.drawable.bg_user_sample_06};
	
	private User user = null;
	private String oldName;
	/**
	 * Read from the "index" extra in onCreate, with 0 when the extra is absent. The -1 below is
	 * overwritten there, so after onCreate both fields start equal.
	 */
	private int oldIndex = 0;
	private int selectedIndex = -1;
	private String userName;//edited username;
	private boolean isWaitingName;
	private boolean isWaitingBg;
	
	/**
	 * The index passed here becomes the grid position that is preselected. It is also the baseline
	 * that decides whether saving sends a background update.
	 */
	public static void callMe(Activity act,int index) {
		Intent intent = new Intent(act,PersonHeadAct.class);
		intent.putExtra("index", index);
		act.startActivity(intent);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// If the activity is recreated while the camera runs, the request-code-1 branch of
		// onActivityResult still needs this uri to start cropping.
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		setContentView(R.layout.person_head);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		et_input = (EditText) findViewById(R.id.et_input);
		photoGridV = (ExpandGridView) findViewById(R.id.photo_grid_view);
		
		mAdapter = new UserBgGridAdapter(PersonHeadAct.this,sampleArr);
		photoGridV.setAdapter(mAdapter);
		photoGridV.setOnItemClickListener(PersonHeadAct.this);
		
		int myId = UserPreference.getUserId(getApplicationContext());
		// The user row for the stored id must exist, because the following lines call methods on
		// it without a null check.
		user = DBManager.getInstance(getApplicationContext()).findUserById(myId);
		String headUrl = user.getImg();
		AsyncImage.displayUrl(getApplicationContext(), headUrl, iv_head);
		
		oldName = user.getUsername();
		// The field is prefilled only with a non-empty name, and the cursor is placed after its
		// last character.
		if(!TextUtils.isEmpty(oldName)) {
			et_input.setText(oldName);
			et_input.setSelection(oldName.length());
		}
		
		oldIndex = getIntent().getIntExtra("index", 0);
		selectedIndex = oldIndex;
		mAdapter.selectItem(selectedIndex);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping the already selected cell does nothing, so the adapter is told only about real
		// changes.
		if(selectedIndex != position) {
			selectedIndex = position;
			mAdapter.selectItem(position);
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.lay_head:
			// Option 0 opens the camera and option 1 the gallery. Their results come back later
			// through onActivityResult as request codes 1 and 2.
			optionDialog = new OptionListDialog(R.string.choose_photo, R.array.dailog_send_photo_items, 
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0://Camera
						// The camera branch of onActivityResult crops from this stored uri instead
						// of from the result intent.
						photoUri = AppUtils.launchCamera(PersonHeadAct.this);
						break;
					case 1://Gallery
						AppUtils.pickImage(PersonHeadAct.this);
						break;
					default:
						break;
					}
				}
			});
			showDialogFragment(optionDialog);
			break;
		case R.id.btn_save:
			check();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so photoUri keeps its earlier value.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Both the camera and gallery branches replace photoUri with the uri returned by
				// cropImage. The crop result then returns as request code 3.
				photoUri = AppUtils.cropImage(this, photoUri);//after camera then crop photo
				break;
			case 2:
				photoUri = AppUtils.cropImage(this, data.getData());//after gallery then crop photo
				break;
			case 3:
				handlePhotoUri();//upload if selected
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * The local file is shown at once as a preview, before the upload finishes. The uri's path is
	 * used as a file-system path.
	 */
	private void handlePhotoUri() {
		if(photoUri != null) {
			String path = photoUri.getPath();
			AsyncImage.displayFile(this, new File(path), iv_head);
			showLoadingDialog();
			new UploadHeadTask(getApplicationContext(), photoUri.getPath(), headListener).execute();
		}
	}
	
	/**
	 * Only closes the loading dialog. The success flag and bundle are not read here.
	 */
	private final TaskListener headListener = new TaskListener() {
		
		@Override
		public void onResult(boolean isSuccess,Bundle bundle) {
			dismissLoadingDialog();
		}
	};
	
	/**
	 * An empty name stops everything with a toast, even when the background changed. For example,
	 * with the name unchanged, oldIndex 2 and selectedIndex 4, only updateHomeBg runs and
	 * isWaitingName is false. Success then clears isWaitingBg and requestComplete finishes the
	 * screen.
	 */
	void check() {
		userName = et_input.getText().toString();
		if(TextUtils.isEmpty(userName)) {
			AppUtils.showToast(getApplicationContext(), R.string.please_input_nick);
		} else {
			// Exact string comparison, so a name that differs only by spaces still counts as
			// changed.
			if(userName.equals(oldName)) {
				isWaitingName = false;
			} else {
				isWaitingName = true;
				updateName();
			}
			if(oldIndex == selectedIndex) {
				isWaitingBg = false;
			} else {
				isWaitingBg = true;
				updateHomeBg();
			}
			if(!isWaitingBg && !isWaitingName) {
				AppUtils.showToast(getApplicationContext(), R.string.nothing_changed);
			} else {
				// The requests have already been queued. Their callbacks arrive later and close
				// this dialog.
				showLoadingDialog();
			}
		}
	}
	
	/**
	 * Does nothing once the activity is finishing. On success the new name is written to the local
	 * database and preferences, and a broadcast is sent so other receivers can refresh.
	 */
	private final TaskListener updateListener = new TaskListener() {
		
		@Override
		public void onResult(boolean isSuccess,Bundle bundle) {
			if(!isFinishing()) {
				dismissLoadingDialog();
				if(isSuccess) {
					user.setUsername(userName);
					DBManager.getInstance(getApplicationContext()).saveUser(user);
					
					UserPreference.saveUserName(getApplicationContext(), userName);
					Intent intent = new Intent("com.garbetix.app_action_name_updated");
					sendBroadcast(intent);
					AppUtils.showToast(getApplicationContext(), R.string.nick_updated);
			
					isWaitingName = false;
					requestComplete();
				} else {
					AppUtils.showGenericError(getApplicationContext());
				}
			}
		}
	};
	
	/**
	 * Sends only the username field. The reply goes to updateListener.
	 */
	void updateName() {
		List<VolleyEntry<String, String>> params = new ArrayList<VolleyEntry<String,String>>();
		params.add(new VolleyEntry<String, String>("username", userName));
		new UpdateUserInfoTask(getApplicationContext(), updateListener, params).execute();
	}
	
	//update user home bg
	void updateHomeBg() {
		// Posts the selected position as "local_bg" together with the stored user key. On success
		// the local database is updated and a broadcast is sent whose extra, under the same key as
		// the action, carries the position.
		BasicRequest<CodeResponse> request = new BasicRequest<CodeResponse>(Method.POST,
				"https://api.tripmate.example/v2/user/background", CodeResponse.class, new Response.Listener<CodeResponse>() {

					@Override
					public void onResponse(CodeResponse response) {
						if(AppUtils.handleResponse(getApplicationContext(), response)) {
							// The position is stored in text form, for example 4 becomes "4".
							DBManager.getInstance(getApplicationContext()).updateUserBg(user.getId(), String.valueOf(selectedIndex));
							AppUtils.showToast(getApplicationContext(), R.string.user_bg_updated);
							
							Intent intent = new Intent("com.garbetix.app_action_local_bg_changed");
							intent.putExtra("com.garbetix.app_action_local_bg_changed", selectedIndex);
							sendBroadcast(intent);
							
							isWaitingBg = false;
							requestComplete();
						} else {
							// A rejected response only closes the dialog. isWaitingBg stays true,
							// so requestComplete does not finish the screen.
							dismissLoadingDialog();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoadingDialog();
						AppUtils.showGenericError(getApplicationContext());
					}
				});
		request.addRequestBody("local_bg", String.valueOf(selectedIndex));
		String userkey = UserPreference.getUserKey(getApplicationContext());
		request.addRequestBody("ak", userkey);
		addRequest(request, TAG);
	}
	
	/**
	 * Called by each request's success path. The screen finishes only when neither update is still
	 * pending.
	 */
	void requestComplete() {
		if(!isWaitingBg && !isWaitingName) finish();
	}
}
