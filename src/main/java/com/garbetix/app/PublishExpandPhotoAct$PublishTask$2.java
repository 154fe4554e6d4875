/*
 * Turns upload byte counts into a whole percent and hands it to the task, e.g. 512 of 2048 bytes
 * gives 0.25 × 100 = 25.
 */
package com.garbetix.app;

import com.garbetix.app.net.ProgressRequestBody.ProgressListener;

class PublishExpandPhotoAct$PublishTask$2 implements ProgressListener {
    final PublishExpandPhotoAct$PublishTask task;

    PublishExpandPhotoAct$PublishTask$2(PublishExpandPhotoAct$PublishTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long transferedBytes, long totalBytes) {
        int progress = (int) ((transferedBytes / (float) totalBytes) * 100);
        task.postProgress(progress);
    }
}
