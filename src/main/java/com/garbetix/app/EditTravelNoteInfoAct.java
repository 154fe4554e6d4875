/*
 * Works in two modes chosen by the type extra. With TYPE_CREATE it takes a name and tag from
 * callMe, lets the user add an optional intro and creates the note with a multipart request.
 * Otherwise it edits the intro of the note passed by callMeForEdit through UpdateTravelNoteTask.
 * onClick sends the save button to the matching path, and both paths dismiss the loading dialog in
 * their callbacks.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garbetix.app.model.TravelNote;
import com.garbetix.app.model.TravelNoteTag;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.task.UpdateTravelNoteTask;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.volley.MultiPartRequest;
import com.garbetix.app.volley.TravelNoteResponse;
import com.garbetix.app.volley.VolleyEntry;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class EditTravelNoteInfoAct extends BaseSessionAct {

	private final String TAG = EditTravelNoteInfoAct.class.getName();
	/**
	 * Marks create mode; any other type value, including the default 0 when no type extra is
	 * present, means edit mode.
	 */
	public final static int TYPE_CREATE = 16;

	private EditText et_input = null;
	private Button btn_save;
	private int type;
	private long noteId;
	/**
	 * The intro as loaded, compared with the field so that submitting an unchanged intro is
	 * rejected.
	 */
	private String oldInfo;
	private TravelNoteTag tag;
	private String name;

	public static void callMeForEdit(Activity act, TravelNote note) {
		Intent intent = new Intent(act, EditTravelNoteInfoAct.class);
		intent.putExtra("data", note);
		act.startActivity(intent);
	}

	public static void callMe(Activity act, String name, TravelNoteTag tag) {
		Intent intent = new Intent(act, EditTravelNoteInfoAct.class);
		intent.putExtra("name", name);
		intent.putExtra("tags", tag);
		intent.putExtra("type", TYPE_CREATE);
		act.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_travel_note_info);
		btn_save = (Button) findViewById(R.id.btn_save);
		et_input = (EditText) findViewById(R.id.et_input);
		// callMeForEdit sets no type, so it reads as 0 and takes the else branch, which needs the
		// "data" extra.
		type = getIntent().getIntExtra("type", 0);
		if (type == TYPE_CREATE) {
			name = getIntent().getStringExtra("name");
			tag = (TravelNoteTag) getIntent().getSerializableExtra("tags");
			btn_save.setText(R.string.skip);
			// In create mode the button reads skip while the field is empty and save once it has
			// text; both labels lead to toCreateNote.
			et_input.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					if (TextUtils.isEmpty(s)) {
						btn_save.setText(R.string.skip);
					} else {
						btn_save.setText(R.string.save);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			
		} else {
			TravelNote note = (TravelNote) getIntent().getSerializableExtra(
					"data");
			noteId = note.getId();
			oldInfo = note.getIntro();
			if (!TextUtils.isEmpty(oldInfo)) {
				et_input.setText(oldInfo);
				et_input.setSelection(oldInfo.length());
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_save:
			if(type == TYPE_CREATE){
				toCreateNote();
			}else{
				toSubmit();
			}
			break;
		}
	}

	/**
	 * Edit mode only: rejects an empty or unchanged intro, then sends a single intro parameter
	 * with a null path list, so no image is sent.
	 */
	private void toSubmit() {
		String info = et_input.getText().toString();
		if (TextUtils.isEmpty(info)) {
			AppUtils.showToast(getApplicationContext(),
					R.string.hint_travel_note_desc);
		} else if (info.equals(oldInfo)) {
			AppUtils.showToast(getApplicationContext(),
					R.string.nothing_changed);
		} else {
			showLoadingDialog();
			List<VolleyEntry<String, String>> params = new ArrayList<VolleyEntry<String, String>>();
			params.add(new VolleyEntry<String, String>("intro", info));
			new UpdateTravelNoteTask(getApplicationContext(), listener, params,
					noteId, null).execute();
		}
	}

	private TaskListener listener = new TaskListener() {
		@Override
		public void onResult(boolean isSuccess, Bundle bundle) {
			dismissLoadingDialog();
			if (isSuccess) {
				AppUtils.showToast(getApplicationContext(),
						R.string.edit_note_success);
				finish();
			} else {
				AppUtils.showGenericError(getApplicationContext());
			}
		}
	};
	
	/**
	 * Create mode sends the intro even when it is empty, which is what the skip label allows. tag
	 * must be non-null here because toString is called on it.
	 */
	private void toCreateNote() {
		showLoadingDialog();
		String desc = et_input.getText().toString();
		MultiPartRequest<TravelNoteResponse> request = new MultiPartRequest<TravelNoteResponse>(
				"https://api.travelapp.example/travelnotes", TravelNoteResponse.class, 
				new Response.Listener<TravelNoteResponse>() {
		            @Override
		            public void onResponse(TravelNoteResponse response) {
		                dismissLoadingDialog();
		                if (AppUtils.handleResponse(getApplicationContext(), response)) {
		                    AppUtils.showToast(getApplicationContext(),
		                            R.string.travel_note_created);
		                    // On success the created note is put on an Intent whose action string
		                    // and extra key are the same, passed to startIntent, and the screen
		                    // closes.
		                    TravelNote note = response.getData().getTravelNotes();
		                    Intent data = new Intent("com.garbetix.app_action_note_created");
		                    data.putExtra("com.garbetix.app_action_note_created", note);
		                    startIntent(data);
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
		String userkey = UserPreference.getUserKey(getApplicationContext());
		request.addStringUpload("ak", userkey);
		request.addStringUpload("name", name);
		request.addStringUpload("intro", desc);
		request.addStringUpload("tags", tag.toString());
		// Queued with the bare class name as its tag.
		addRequest(request, TAG);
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
}
