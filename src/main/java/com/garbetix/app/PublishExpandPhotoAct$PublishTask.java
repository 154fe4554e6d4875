/*
 * Uploads the composed post in the background and handles the reply on the UI thread. upload
 * flattens the activity's photo trees into one list and attaches an image file for each non-text
 * photo, keyed by its temp id. It adds the filtered JSON of all photos to the form params and
 * posts everything as multipart, while percent progress feeds the activity's dialog. On a
 * successful reply it shows a toast and passes an action intent carrying the user id to
 * startIntent. It then hands the returned note to the share step.
 */
package com.garbetix.app;

import android.content.Intent;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.garbetix.app.model.NestedPhoto;
import com.garbetix.app.net.HttpUtil;
import com.garbetix.app.preference.UserPreference;
import com.garbetix.app.util.AppUtils;
import com.garbetix.app.util.EntryList;
import com.garbetix.app.util.LogUtil;
import com.garbetix.app.volley.ExpandMediaResponse;
import com.garbetix.app.widget.NestedViewSwitcher.TreeNode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class PublishExpandPhotoAct$PublishTask extends AsyncTask<Void, Integer, ExpandMediaResponse> {
    /**
     * Form fields built by the activity; upload appends photos_json to this same list.
     */
    private EntryList<String, Object> params;
    final PublishExpandPhotoAct activity;

    public PublishExpandPhotoAct$PublishTask(PublishExpandPhotoAct activity, EntryList<String, Object> params) {
        super();
        this.activity = activity;
        this.params = params;
    }

    protected ExpandMediaResponse upload(Void... arg) {
        // Each root is followed by its descendants, so the order is root 1, its subtree, then root
        // 2 and its subtree, and so on.
        List<NestedPhoto> photos = new ArrayList<NestedPhoto>();
        //add nodes
        for (int i = 0; i < activity.photoNodes.size(); i++) {
            TreeNode<NestedPhoto> node = activity.photoNodes.get(i);
            photos.add(node.data);
            photos.addAll(node.getDescendantData());
        }

        //add files
        EntryList<String, File> files = new EntryList<String, File>();
        for (int i = 0; i < photos.size(); i++) {
            NestedPhoto photo = photos.get(i);
            // A failure on one photo is logged, that photo sends no file, and the loop goes on.
            try {
                if (!photo.isText()) {
                    files.add(String.valueOf(photo.getTemp_id()), new File(photo.getImg()));
                }
            } catch (Exception e) {
                LogUtil.error(e);
            }
        }

        //build json
        String photosJson = JSON.toJSONString(photos, new PublishExpandPhotoAct$PublishTask$1(this));
        params.add("photos_json", photosJson);

        // Stays null when the post throws IOException.
        ExpandMediaResponse response = null;
        try {
            response = JSON.parseObject(HttpUtil.postMultipart(params, files, new PublishExpandPhotoAct$PublishTask$2(this)), ExpandMediaResponse.class);
        } catch (IOException e) {
            LogUtil.error(e);
        }

        return response;
    }

    protected void handleResponse(ExpandMediaResponse response) {
        // The dialog closes before the reply is judged, so it goes away on success and on failure
        // alike.
        if (activity.progressDialog != null) activity.progressDialog.dismiss();

        if (AppUtils.handleResponse(activity.getApplicationContext(), response)) {
            AppUtils.showToast(activity.getApplicationContext(), R.string.publish_complete);

            Intent intent = new Intent("com.garbetix.app_action_publish_expand_photo_success");
            intent.putExtra("user_id", UserPreference.getUserId(activity.getApplicationContext()).intValue());
            activity.startIntent(intent);
            // Sharing starts only after a successful reply, since it needs the note's link, text
            // and user.
            PublishExpandPhotoAct.startShare(activity, response.getData().getNote());
        }
    }

    // lets the upload listener report progress from outside the task
    void postProgress(int progress) {
        publishProgress(progress);
    }

    @Override
    protected void onPreExecute() {
        if (activity.progressDialog != null) {
            activity.progressDialog.show();
            // Each run starts from 0 so a reused dialog does not show the last upload's value.
            activity.progressDialog.setProgress(0);
        }
    }

    protected void updateProgress(Integer... progress) {
        super.onProgressUpdate(progress);
        if (activity.progressDialog != null) {
            // Only the first value is read; the upload listener passes one percent per call.
            activity.progressDialog.setProgress(progress[0]);
        }
    }

    @Override
    protected ExpandMediaResponse doInBackground(Void... params) {
        return upload(params);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        updateProgress(progress);
    }

    @Override
    protected void onPostExecute(ExpandMediaResponse response) {
        handleResponse(response);
    }
}
