/*
 * Drives a centred recording popup that records microphone audio to a file and shows its state.
 * show() displays a spinner, and showRecordingState() starts the recorder and posts amplitudeTask
 * every 300 ms; that task updates the volume icon and stops at 60 seconds. finishRecording() or
 * the cancel and time-up paths then stop recording. A recording of one second or less shows a
 * message, and dismissTask closes the popup a second later. The methods share recording,
 * recordStartTime, tooShort and outputFilePath, and dismissPopup() releases the recorder and
 * removes both scheduled tasks.
 */
package com.garbetix.app.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbetix.app.R;
import com.garbetix.app.util.APPConstant;
import com.garbetix.app.util.LogUtil;

import java.io.File;
import java.util.Random;

/**
 * 录音弹出框
 *
 */
public class RecordPopup {

    /**
     * Set in startRecording; it names the output file, stopRecording measures duration from it,
     * and amplitudeTask checks it against the 60 second limit.
     */
    long recordStartTime;
    /**
     * Whole seconds, truncated: 2,500 ms gives 2. Only a recording that is not too short writes
     * it, so after a too-short take it keeps the earlier value.
     */
    private int recordedSeconds;

    /**
     * Durations up to and including this count as too short, so exactly 1,000 ms is rejected.
     */
    private final long minRecordMillis = 1000l;
    /**
     * Checked only when amplitudeTask runs, so the stop can come up to one poll interval (300 ms)
     * after the limit.
     */
    private final long maxRecordMillis = 60000l;

    private MediaRecorder recorder = null;
    /**
     * True only between a successful start() and the next stopRecording, so stopRecording acts
     * once per recording and does nothing if starting failed.
     */
    private boolean recording = false;
    private String outputFilePath = null;
    /**
     * Result of the last stopRecording; finishRecording returns it.
     */
    private boolean tooShort = false;

    private Random random;

    private View recordingIcon = null;
    private TextView volumeIcon = null;
    private View cancelView = null;
    private View tooShortView = null;
    private View timeUpView = null;
    private ProgressBar progressBar = null;

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this popup.
     */
    Handler handler = new Handler();
    private final long amplitudePollDelay = 300l;
    private final long dismissDelay = 1000l;

    private PopupWindow popupWindow;

    public RecordPopup(Context context) {
        View recordView = LayoutInflater.from(context).inflate(R.layout.dialog_audio_record, null);

        recordingIcon = recordView.findViewById(R.id.recording_icon_view);
        volumeIcon = (TextView) recordView.findViewById(R.id.volume_icon_view);
        cancelView = recordView.findViewById(R.id.audio_cancel_view);
        tooShortView = recordView.findViewById(R.id.audio_too_short_view);
        timeUpView = recordView.findViewById(R.id.audio_time_up_view);
        progressBar = (ProgressBar) recordView.findViewById(R.id.audio_progress);

        popupWindow = new PopupWindow(recordView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not focusable, so the popup does not take key focus from the window beneath it.
        popupWindow.setFocusable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.update();
    }

    public void updateVolumeIcon(double ratio) {
        // The cast truncates, so each icon covers two units: 3.7 becomes 3 and shows level 2, and
        // 12 or more falls to the default level 7.
        switch ((int) ratio) {
            case 0:
            case 1:
                volumeIcon.setBackgroundResource(R.drawable.record_audio_volume_1);
                break;
            case 2:
            case 3:
                volumeIcon.setBackgroundResource(R.drawable.record_audio_volume_2);
                break;
            case 4:
            case 5:
                volumeIcon.setBackgroundResource(R.drawable.record_audio_volume_3);
                break;
            case 6:
            case 7:
                volumeIcon.setBackgroundResource(R.drawable.record_audio_volume_4);
                break;
            case 8:
            case 9:
                volumeIcon.setBackgroundResource(R.drawable.record_audio_volume_5);
                break;
            case 10:
            case 11:
                volumeIcon.setBackgroundResource(R.drawable.record_audio_volume_6);
                break;
            default:
                volumeIcon.setBackgroundResource(R.drawable.record_audio_volume_7);
                break;
        }
    }

    public void show(View view) {
        // Centred in the window that holds the given view; the spinner stays up until
        // showRecordingState replaces it.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        showProgressState();
    }

    /**
     * Creates the recorder if there is none and reuses it on later calls. Returns false, leaving recorder
     * null, if construction throws. The fixed seed gives the same random sequence on every run.
     */
    public boolean initRecorder() {
        if (recorder == null) {
            try {
                recorder = new MediaRecorder();
            } catch (Exception e) {
                LogUtil.logException(e);
                return false;
            }
        }

        if (random == null) {
            random = new Random(12l);
        }

        return true;
    }

    public void startRecording() {
        try {
            // Records only while external storage is mounted; otherwise nothing starts, recording
            // stays false, and outputFilePath keeps its previous value.
            String sdStatus = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
                File musicFileDir = new File(APPConstant.AUDIO_DIR);
                if (!musicFileDir.exists()) {
                    musicFileDir.mkdirs();
                }

                recordStartTime = System.currentTimeMillis();
                // The file name is the start time in milliseconds plus ".aac", inside
                // APPConstant.AUDIO_DIR.
                File recordAudioFile = new File(musicFileDir, String.valueOf(recordStartTime) + ".aac");
                outputFilePath = recordAudioFile.getAbsolutePath();

                // dismissPopup releases and nulls the recorder, so a later recording needs a new
                // one here.
                if (recorder == null) {
                    recorder = new MediaRecorder();
                }
                // reset() returns the recorder to its initial state so it can be set up again.
                // MediaRecorder needs source, format, encoder and output file set in this order
                // before prepare() and start().
                recorder.reset();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                recorder.setOutputFile(outputFilePath);
                recorder.prepare();
                recorder.start();
                recording = true;
                // Taken again after start() so the time spent in prepare() does not count toward
                // the duration or the time limit.
                recordStartTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // Any failure in setup is only logged; recording stays false, so a later stopRecording
            // has nothing to stop.
            LogUtil.logException(e);
        }
    }

    public double getNormalizedAmplitude() {
        // roughly 0..12, one step per volume icon level
        return recorder != null ? (recorder.getMaxAmplitude() / 2700.0) : random.nextDouble();
    }

    public void stopRecording() {
        if (recording) {
            try {
                // stop() can throw, for example when no audio has been captured yet; the exception
                // is logged and the duration is still judged.
                recorder.stop();
            } catch (Exception e) {
                LogUtil.logException(e);
            }
            // For example, 800 ms sets tooShort, and 2,500 ms gives recordedSeconds 2.
            long duration = System.currentTimeMillis() - recordStartTime;
            if (duration <= minRecordMillis) {
                tooShort = true;
            } else {
                recordedSeconds = (int)(duration/1000l);
                tooShort = false;
            }
            recording = false;
        }
    }

    public String getFilePath() {
        return outputFilePath;
    }

    public int getRecordedSeconds() {
        return recordedSeconds;
    }

    /**
     * Returns true for a too-short recording, which shows the message and closes after
     * dismissDelay; any other recording closes the popup at once.
     */
    public boolean finishRecording() {
        stopRecording();
        if (tooShort) {
            showTooShortState();
        } else {
            dismissPopup();
        }
        return tooShort;
    }

    /**
     * Only the progress bar is visible in this state.
     */
    public void showProgressState() {
        recordingIcon.setVisibility(View.INVISIBLE);
        cancelView.setVisibility(View.INVISIBLE);
        tooShortView.setVisibility(View.INVISIBLE);
        timeUpView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The icon resets to level 1 before recording starts, and the first amplitude poll is posted
     * one interval later.
     */
    public void showRecordingState() {
        recordingIcon.setVisibility(View.VISIBLE);
        cancelView.setVisibility(View.INVISIBLE);
        tooShortView.setVisibility(View.INVISIBLE);
        timeUpView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);

        volumeIcon.setBackgroundResource(R.drawable.record_audio_volume_1);
        startRecording();
        handler.postDelayed(amplitudeTask, amplitudePollDelay);
    }

    public void showTooShortState() {
        recordingIcon.setVisibility(View.INVISIBLE);
        cancelView.setVisibility(View.INVISIBLE);
        tooShortView.setVisibility(View.VISIBLE);
        timeUpView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        // Closes the popup itself after one second through dismissTask.
        handler.postDelayed(dismissTask, dismissDelay);
    }

    public void showTimeUpState() {
        recordingIcon.setVisibility(View.INVISIBLE);
        cancelView.setVisibility(View.INVISIBLE);
        tooShortView.setVisibility(View.INVISIBLE);
        timeUpView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        handler.postDelayed(dismissTask, dismissDelay);
    }

    public void showCancelState() {
        recordingIcon.setVisibility(View.INVISIBLE);
        cancelView.setVisibility(View.VISIBLE);
        tooShortView.setVisibility(View.INVISIBLE);
        timeUpView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        // Stops the recorder but leaves the popup open and the posted tasks in place until
        // dismissPopup runs.
        stopRecording();
    }

    /**
     * Recording is stopped before release(), and both tasks are removed so neither runs after the
     * popup closes. A second call finds recording false and recorder null and only dismisses
     * again.
     */
    public void dismissPopup() {
        popupWindow.dismiss();
        stopRecording();
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        handler.removeCallbacks(amplitudeTask);
        handler.removeCallbacks(dismissTask);
    }
    /**
     * Re-posts itself every 300 ms until the elapsed time reaches maxRecordMillis. It then stops
     * recording and shows the time-up view, which posts dismissTask instead.
     */
    Runnable amplitudeTask = new Runnable() {
        @Override
        public void run() {
            double ratio = getNormalizedAmplitude();
            updateVolumeIcon(ratio);

            if (System.currentTimeMillis() - recordStartTime >= maxRecordMillis) {
                stopRecording();
                showTimeUpState();
            } else {
                handler.postDelayed(amplitudeTask, amplitudePollDelay);
            }
        }
    };

    /**
     * Posted by the too-short and time-up states to close the popup after dismissDelay.
     */
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismissPopup();
        }
    };
}
