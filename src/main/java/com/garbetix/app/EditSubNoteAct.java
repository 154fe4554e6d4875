/*
 * Edits one existing sub-note: its text and a strip of up to nine views in lay_photos. Photos
 * already on the server arrive in the SubNote extra and are shown from their small image URLs. New
 * photos come from the camera, the system picker or ChoosePhotoAct through onActivityResult and
 * are kept as file paths in pathList. Removing a thumbnail either drops its path or records the
 * Photo id in deletedPhotoIdList, and saving hands the text, new paths and deleted ids to
 * EditSubNoteTask before the screen closes.
 */
package com.garbetix.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garbetix.app.frag.OptionListDialog;
import com.garbetix.app.model.Photo;
import com.garbetix.app.model.SubNote;
import com.garbetix.app.task.EditSubNoteTask;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.AsyncImage;
import com.garbetix.app.util.BitmapUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class EditSubNoteAct extends BaseSessionAct {

    /**
     * Request code for ChoosePhotoAct, kept apart from codes 1 and 2, which onActivityResult also
     * handles.
     */
    private final int CODE_PHOTOS = 19;
    private long editId;
    private EditText et_input;
    private LinearLayout lay_photos = null;
    /**
     * Local file paths of photos added on this screen; photos that came with the note never go in
     * here.
     */
    private List<String> pathList = new ArrayList<String>();
    private OptionListDialog optionDialog = null;
    /**
     * Camera output location returned by AppUtils.launchCamera; saved in onSaveInstanceState and
     * restored in onCreate, so the request code 1 result can still be read after the activity is
     * recreated.
     */
    private Uri photoUri = null;
    /**
     * Ids of existing photos whose thumbnails the user removed, passed to EditSubNoteTask on save.
     */
    private ArrayList<Long> deletedPhotoIdList = new ArrayList<Long>();
    private View iv_add_pic;

    public static void callMe(Activity act, SubNote subNote) {
        Intent intent = new Intent(act, EditSubNoteAct.class);
        intent.putExtra("data", subNote);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_sub_travel_note);
        if (savedInstanceState != null) {
            photoUri = savedInstanceState.getParcelable("photoUri");
        }
        et_input = (EditText) findViewById(R.id.et_input);
        lay_photos = (LinearLayout) findViewById(R.id.lay_photos);
        iv_add_pic = findViewById(R.id.iv_add_pic);
        SubNote note = (SubNote) getIntent().getSerializableExtra("data");
        // Requires the "data" extra that callMe puts on the intent; without it note is null here.
        editId = note.getId();

        // Each photo is inserted at index 1, so they end up in reverse list order: for [A, B, C],
        // A goes in first, B pushes it to index 2, then C pushes both, leaving C, B, A after child
        // 0.
        final ArrayList<Photo> photoList = note.getPhotos();
        if (photoList != null && photoList.size() > 0) {
            for (Photo photo : photoList) {
                handlePhoto(photo);
            }
        }
        String content = note.getText();
        if (!TextUtils.isEmpty(content)) {
            et_input.setText(content);
            et_input.setSelection(content.length());// 光标置于末尾
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.btn_save:
            toEditNote();
            break;
        case R.id.iv_add_pic: {
            // Built once and reused on later taps; the listener reads lay_photos when an option is
            // chosen, so the slot count is current each time.
            if (optionDialog == null)
                optionDialog = new OptionListDialog(R.string.choose_photo,
                        R.array.dailog_send_photo_items,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                switch (which) {
                                case 0:
                                    photoUri = AppUtils.launchCamera(EditSubNoteAct.this);
                                    break;
                                case 1:
                                    // Remaining slots are 9 minus every child of lay_photos; for
                                    // example, with 4 children ChoosePhotoAct is asked for up to 5
                                    // more.
                                    int count = 9 - lay_photos.getChildCount();
                                    ChoosePhotoAct.start(
                                            EditSubNoteAct.this, CODE_PHOTOS, count);
                                    break;
                                }
                            }
                        });
            showDialogFragment(optionDialog);
        }
            break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
        // Codes 1 and 2 are assumed to match what AppUtils.launchCamera and the gallery helper
        // request with.
        case 1:
            handlePhoto(photoUri.getPath());
            break;
        case 2:
            Uri uri = data.getData();
            String path = BitmapUtil.getRealPathFromUri(
                    getApplicationContext(), uri);
            handlePhoto(path);
            break;
        case CODE_PHOTOS:
            // ChoosePhotoAct returns a HashSet of paths, whose iteration order is unspecified, so
            // thumbnails need not appear in the order they were picked.
            HashSet<String> resultSet = (HashSet<String>) data
                    .getSerializableExtra("data");
            if (resultSet != null && !resultSet.isEmpty()) {
                for (String resultPath : resultSet) {
                    handlePhoto(resultPath);
                }
            }
            break;
        }
    }

    /**
     * Null or empty paths are ignored. Each accepted path goes into pathList and is shown as a 150
     * by 150 thumbnail tagged with that path, which photoClicker later uses to undo the addition.
     */
    private void handlePhoto(String path) {
        if (!TextUtils.isEmpty(path)) {
            pathList.add(path);
            ImageView view = (ImageView) LayoutInflater.from(this).inflate(
                    R.layout.add_pic_item_write, lay_photos, false);
            // Adding at index 1 keeps child 0 in place and needs lay_photos to hold at least one
            // child already, otherwise ViewGroup throws.
            lay_photos.addView(view, 1);
            view.setTag(path);
            AsyncImage.displayFileExactResized(getApplicationContext(), new File(path), view, 150, 150);
            view.setOnClickListener(photoClicker);
            // At nine children the add control is hidden, and since that control opens the photo
            // dialog, no more photos can be added until one is removed.
            if (lay_photos.getChildCount() >= 9) {
                iv_add_pic.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Counterpart for photos that came with the note: the view is tagged with the Photo object
     * instead of a path and nothing is added to pathList.
     */
    private void handlePhoto(Photo photo) {
        if (photo != null) {
            ImageView view = (ImageView) LayoutInflater.from(this).inflate(
                    R.layout.add_pic_item_write, lay_photos, false);
            lay_photos.addView(view, 1);
            view.setTag(photo);
            AsyncImage.displayUrlExact(getApplicationContext(), photo.getSmall_img(), view);
            view.setOnClickListener(photoClicker);
            if (lay_photos.getChildCount() >= 9) {
                iv_add_pic.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tapping any thumbnail removes it at once, with no confirmation; the tag's type tells a new
     * local photo (String) from one that came with the note (Photo).
     */
    private View.OnClickListener photoClicker = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            lay_photos.removeView(view);
            Object tag = view.getTag();
            if (tag instanceof String) {
                String tagPath = (String) tag;
                // List.remove(Object) drops only the first equal entry, so if the same path was
                // added twice, one copy stays for the other thumbnail.
                pathList.remove(tagPath);
            } else if (tag instanceof Photo){
                Photo tagPhoto = (Photo) tag;
                deletedPhotoIdList.add(tagPhoto.getId());
            }
            // Brings the add control back as soon as the count drops below nine again.
            if (lay_photos.getChildCount() < 9) {
                iv_add_pic.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Text is required even when only the photos changed; an empty field shows a toast and nothing
     * is sent.
     */
    void toEditNote() {
        String content = et_input.getText().toString();
        if (TextUtils.isEmpty(content)) {
            AppUtils.showToast(getApplicationContext(),
                    R.string.write_sth_now);
        } else {
            AppUtils.showToast(getApplicationContext(),
                    R.string.publishing);
            // The task gets the application context, and the screen finishes right after execute
            // without waiting for its outcome.
            new EditSubNoteTask(getApplicationContext(), content, editId, pathList, deletedPhotoIdList).execute();
            finish();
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
