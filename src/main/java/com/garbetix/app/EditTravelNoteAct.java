/*
 * Edits an existing travel note's name, tag and cover image. onCreate fills the form from the
 * TravelNote extra, and the two option dialogs update tag or the pending cover path mPath.
 * toSubmit compares the form with mNote so that only changed fields go to UpdateTravelNoteTask.
 * The task reports back through listener, which closes the screen on success and leaves it open on
 * failure.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.model.TravelNote;
import com.garbetix.app.model.TravelNoteTag;
import com.garbetix.app.task.TaskListener;
import com.garbetix.app.task.UpdateTravelNoteTask;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.BitmapUtil;
import com.garbetix.app.volley.VolleyEntry;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditTravelNoteAct extends BaseSessionAct {

    private ImageView iv_head;
    private EditText et_input;
    private OptionListDialog picDialog = null;
    /**
     * Camera target for request code 1, saved and restored with the instance state so
     * onActivityResult can still reach the captured file after recreation.
     */
    private Uri photoUri = null;
    private TextView tv_tag;
    private OptionListDialog tagDialog = null;
    private TravelNote mNote;
    /**
     * Path of a newly chosen cover; it stays null until a photo is picked, and toSubmit reads null
     * as an unchanged cover.
     */
    private String mPath = null;
    /**
     * Current tag selection, starting from the note's own tag and replaced through the tag dialog.
     */
    private TravelNoteTag tag;

    public static void callMe(Activity act, TravelNote note) {
        Intent intent = new Intent(act, EditTravelNoteAct.class);
        intent.putExtra("data", note);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        setContentView(R.layout.edit_travel_note);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        et_input = (EditText) findViewById(R.id.et_input);
        tv_tag = (TextView) findViewById(R.id.tv_tag);
        mNote = (TravelNote) getIntent().getSerializableExtra("data");
        // Requires the "data" extra from callMe; the header first shows the note's existing small
        // image.
        AsyncImage.displayUrlExact(getApplicationContext(), mNote.getSmall_img(), iv_head);
        String name = mNote.getName();
        if (!TextUtils.isEmpty(name)) {
            et_input.setText(name);
            et_input.setSelection(name.length());
        }
        tag = mNote.getTags();
        switchTag();
    }

    /**
     * Maps the tag to a label: bicycle to cycling, drive to driving, and every other value,
     * including walk, self_service and null, to hiking.
     */
    private void switchTag() {
        if (tag == TravelNoteTag.bicycle) {
            tv_tag.setText(R.string.cycling);
        } else if (tag == TravelNoteTag.drive) {
            tv_tag.setText(R.string.driving);
        } else {
            tv_tag.setText(R.string.hiking);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.lay_head:
            // Unlike tagDialog, this dialog is built anew on every tap.
            picDialog = new OptionListDialog(R.string.choose_photo, R.array.dailog_send_photo_items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0:
                        photoUri = AppUtils.launchCamera(EditTravelNoteAct.this);
                        break;
                    case 1:
                        AppUtils.pickImage(EditTravelNoteAct.this);
                        break;
                    }
                }
            });
            showDialogFragment(picDialog);
            break;
        case R.id.btn_save:
            toSubmit();
            break;
        case R.id.lay_tag:
            if (tagDialog == null) {
                tagDialog = new OptionListDialog(R.string.add_tag, R.array.note_tag, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Position 0 becomes walk, 1 bicycle, 2 drive, and any other position
                        // self_service; switchTag then refreshes the label.
                        switch (which) {
                        case 0:
                            tag = TravelNoteTag.walk;
                            break;
                        case 1:
                            tag = TravelNoteTag.bicycle;
                            break;
                        case 2:
                            tag = TravelNoteTag.drive;
                            break;
                        default:
                            tag = TravelNoteTag.self_service;
                        }
                        switchTag();
                    }
                });
            }
            showDialogFragment(tagDialog);
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
        case 1:
            handlePhoto(photoUri.getPath());
            break;
        case 2:
            Uri uri = data.getData();
            String path = BitmapUtil.getRealPathFromUri(
                    getApplicationContext(), uri);
            handlePhoto(path);
            break;
        }
    }

    /**
     * A new pick replaces any earlier one, so only the latest path is submitted. The pick is shown
     * at 200 by 200.
     */
    private void handlePhoto(String path) {
        if (!TextUtils.isEmpty(path)) {
            mPath = path;
            AsyncImage.displayFileExactResized(getApplicationContext(), new File(path), iv_head, 200, 200);
        }
    }

    private TaskListener listener = new TaskListener() {
        // Runs when UpdateTravelNoteTask reports back; the loading dialog shown in toSubmit is
        // dismissed in both outcomes.
        @Override
        public void onResult(boolean isSuccess, Bundle bundle) {
            dismissLoadingDialog();
            if (isSuccess) {
                AppUtils.showToast(getApplicationContext(), R.string.edit_note_success);
                finish();
            } else {
                AppUtils.showGenericError(getApplicationContext());
            }
        }
    };

    /**
     * Checks run in order: empty name, missing tag, then nothing changed, which means no new cover
     * and the same name and tag as mNote.
     */
    private void toSubmit() {
        String noteName = et_input.getText().toString();
        if (TextUtils.isEmpty(noteName)) {
            AppUtils.showToast(getApplicationContext(), R.string.hint_travel_note_name);
        }
        else if (tag == null) {
            AppUtils.showToast(getApplicationContext(), R.string.add_tag);
        } else if (mPath == null && noteName.equals(mNote.getName()) && tag == mNote.getTags()) {
            AppUtils.showToast(getApplicationContext(), R.string.nothing_changed);
        } else {
            showLoadingDialog();
            List<VolleyEntry<String, String>> params = new ArrayList<VolleyEntry<String,String>>();
            List<String> pathList = new ArrayList<String>();
            // params and pathList carry only what differs from mNote. A new cover with the same
            // name and tag sends an empty params list and one path. Changing only the tag from
            // walk to drive sends a single tags entry and no path.
            if(!TextUtils.isEmpty(mPath)) {
                pathList.add(mPath);
            }
            if (tag != mNote.getTags()) {
                // The tag is sent as String.valueOf(tag), that is, its toString value.
                params.add(new VolleyEntry<String, String>("tags", String.valueOf(tag)));
            }
            if (!noteName.equals(mNote.getName())) {
                params.add(new VolleyEntry<String, String>("name", noteName));
            }
            new UpdateTravelNoteTask(getApplicationContext(), listener, params, mNote.getId(), pathList).execute();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("photoUri", photoUri);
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
